// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.aop.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Stand-in for the Alibaba IM SDK's chatting-page UI customisation: the defaults the chatting page
 * uses where the app's subclass does not override.
 */
public class IMChattingPageUI {
    public IMChattingPageUI(Pointcut pointcut) {
    }

    public int getChattingBackgroundResId() { return 0; }

    public Bitmap processBitmapOfLeftImageMsg(Bitmap bitmap) { return bitmap; }

    public Bitmap processBitmapOfRightImageMsg(Bitmap bitmap) { return bitmap; }

    public boolean needHideTitleView(Fragment fragment, YWConversation conversation) { return false; }

    public View getCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, YWConversation conversation) { return null; }

    public float getRoundRadiusDps() { return 0; }

    public boolean needRoundChattingImage() { return false; }

    public boolean onImagePreviewTitleButtonClick(Fragment fragment, YWMessage message) { return false; }

    public int getLeftTextMsgBackgroundResId() { return 0; }

    public int getRightTextMsgBackgroundResId() { return 0; }

    public int getLeftImageMsgBackgroundResId() { return 0; }

    public int getRightImageMsgBackgroundResId() { return 0; }
}
