// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.YWTribe;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.ui.ConversationListFragment;

/**
 * Stand-in for the Alibaba IM SDK's kit of one user: login, his conversations and tribes, the
 * conversation list and chatting pages, and the notification settings.
 */
public class YWIMKit {
    private final String userId;
    private final String appKey;
    private boolean enableNotification;
    private String appName;
    private int resId;

    YWIMKit(String userId, String appKey) {
        this.userId = userId;
        this.appKey = appKey;
    }

    public String getUserId() { return userId; }

    public String getAppKey() { return appKey; }

    public void setEnableNotification(boolean enable) { enableNotification = enable; }

    public boolean isEnableNotification() { return enableNotification; }

    public void setAppName(String appName) { this.appName = appName; }

    public String getAppName() { return appName; }

    public void setResId(int resId) { this.resId = resId; }

    public int getResId() { return resId; }

    public void login(IWxCallback callback) {
        WXAPI.getInstance().login(this, callback);
    }

    public YWConversationManager getConversationService() {
        return WXAPI.getInstance().manager(userId);
    }

    public Fragment getConversationFragment() {
        return new ConversationListFragment();
    }

    public Intent getTribeChattingActivityIntent(Context context, long tribeId) {
        return ChattingActivity.intent(context, String.valueOf(tribeId));
    }

    public IYWTribeService getTribeService() {
        return new IYWTribeService() {
            @Override
            public void createTribe(IWxCallback callback, String tribeName) {
                done(callback, online() ? WXAPI.getInstance().createTribe(userId, tribeName) : null);
            }

            @Override
            public void joinTribe(IWxCallback callback, long tribeId) {
                done(callback, online() ? WXAPI.getInstance().joinTribe(userId, tribeId) : null);
            }

            @Override
            public void exitFromTribe(IWxCallback callback, long tribeId) {
                done(callback, online() ? WXAPI.getInstance().leaveTribe(userId, tribeId, false) : null);
            }

            @Override
            public void disbandTribe(IWxCallback callback, long tribeId) {
                done(callback, online() ? WXAPI.getInstance().leaveTribe(userId, tribeId, true) : null);
            }
        };
    }

    private boolean online() {
        return WXAPI.getInstance().isOnline(this);
    }

    private static void done(IWxCallback callback, YWTribe tribe) {
        if (tribe != null) {
            callback.onSuccess(tribe);
        } else {
            callback.onError(4, "tribe operation refused");
        }
    }
}
