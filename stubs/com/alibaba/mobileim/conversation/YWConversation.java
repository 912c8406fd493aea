// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.WXAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Alibaba IM SDK's conversation, as one user sees it: its messages and unread
 * count. The SDK's message sender and loader are the conversation itself here.
 */
public class YWConversation {
    private final String ownerId;
    private final String conversationId;
    private final YWConversationType type;
    private final Object body;
    private final List<YWMessage> messages = new ArrayList<>();
    private int unread;
    long time;

    public YWConversation(String ownerId, String conversationId, YWConversationType type, Object body) {
        this.ownerId = ownerId;
        this.conversationId = conversationId;
        this.type = type;
        this.body = body;
    }

    public String getConversationId() { return conversationId; }

    public YWConversationType getConversationType() { return type; }

    /** A YWP2PConversationBody or a YWTribeConversationBody. */
    public Object getConversationBody() { return body; }

    public YWConversation getMessageSender() { return this; }

    public YWConversation getMessageLoader() { return this; }

    public String getOwnerId() { return ownerId; }

    public void sendMessage(YWMessage message, long timeout, IWxCallback callback) {
        WXAPI.getInstance().send(this, message, callback);
    }

    public void deleteMessage(YWMessage message) {
        synchronized (WXAPI.getInstance()) {
            messages.remove(message);
        }
        WXAPI.getInstance().changed(ownerId);
    }

    public List<YWMessage> getMessages() {
        synchronized (WXAPI.getInstance()) {
            return new ArrayList<>(messages);
        }
    }

    public int getUnreadCount() {
        synchronized (WXAPI.getInstance()) {
            return unread;
        }
    }

    public String getShowName() {
        return type == YWConversationType.Tribe ? ((YWTribeConversationBody) body).getTribe().getTribeName()
                : ((YWP2PConversationBody) body).getContact().getShowName();
    }

    public String getLatestSummary() {
        synchronized (WXAPI.getInstance()) {
            return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessageBody().getSummary();
        }
    }

    /** Called by the stand-in's core with its lock held: stores this user's copy of a message. */
    public YWMessage receive(YWMessage message, String authorId, long now, boolean countUnread) {
        YWMessage copy = message.copy(conversationId);
        copy.authorId = authorId;
        copy.time = now;
        messages.add(copy);
        time = now;
        if (countUnread) {
            unread++;
        }
        return copy;
    }

    /** Called by the stand-in's core with its lock held. */
    public void clearUnread() {
        unread = 0;
    }
}
