// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Stand-in for the Alibaba IM SDK's notification customisation. needQuiet true means "do not
 * disturb": no notification is posted for that message.
 */
public class IMNotification {
    public IMNotification(Pointcut pointcut) {
    }

    /** Text of the notification; null keeps the default "name: summary". */
    public String getNotificationTips(YWConversation conversation, YWMessage message, int unreadCount) { return null; }

    public boolean needQuiet(YWConversation conversation, YWMessage message) { return false; }

    public boolean needVibrator(YWConversation conversation, YWMessage message) { return true; }

    public boolean needSound(YWConversation conversation, YWMessage message) { return true; }
}
