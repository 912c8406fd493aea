// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.aop.custom;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.List;

/**
 * Stand-in for the Alibaba IM SDK's chatting-page operation customisation (the SDK's spelling):
 * the defaults the chatting page uses where the app's subclass does not override.
 */
public class IMChattingPageOperateion {
    public IMChattingPageOperateion(Pointcut pointcut) {
    }

    public boolean onUrlClick(Fragment fragment, YWMessage message, String url, YWConversation conversation) { return false; }

    public boolean onMessageLongClick(Fragment fragment, YWMessage message) { return false; }

    public boolean onMessageClick(Fragment fragment, YWMessage message) { return false; }

    public void onCustomMessageLongClick(Fragment fragment, YWMessage message) { }

    public View getCustomMessageView(Fragment fragment, YWMessage message) { return null; }

    public int getRecordResId(YWConversation conversation) { return 0; }

    public boolean onRecordItemClick(Fragment fragment, YWConversation conversation) { return false; }

    public int getFastReplyResId(YWConversation conversation) { return 0; }

    public boolean onFastReplyClick(Fragment fragment, YWConversation conversation) { return false; }

    public List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation) { return null; }

    public void onReplyBarItemClick(Fragment fragment, ReplyBarItem item, YWConversation conversation) { }

    public View getCustomUrlView(Fragment fragment, YWMessage message, String url, YWConversation conversation) { return null; }

    public boolean useInCallMode(Fragment fragment, YWMessage message) { return false; }
}
