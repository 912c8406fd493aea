// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.WXAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Alibaba IM SDK's conversation service of one user: the conversations kept for
 * him by the in-process IM core (WXAPI), newest first, and the total unread count.
 */
public class YWConversationManager {
    private final String userId;
    private final List<YWConversation> conversations = new ArrayList<>();
    private final List<IYWConversationUnreadChangeListener> listeners = new CopyOnWriteArrayList<>();

    public YWConversationManager(String userId) {
        this.userId = userId;
    }

    public YWConversation getConversationByConversationId(String conversationId) {
        synchronized (WXAPI.getInstance()) {
            for (YWConversation c : conversations) {
                if (c.getConversationId().equals(conversationId)) {
                    return c;
                }
            }
            return null;
        }
    }

    /** The one-to-one conversation with userId, made when there is none yet. */
    public YWConversation getConversationByUserId(String peerId) {
        synchronized (WXAPI.getInstance()) {
            YWConversation c = getConversationByConversationId(peerId);
            if (c == null) {
                c = new YWConversation(userId, peerId, YWConversationType.P2P,
                        new YWP2PConversationBody(WXAPI.getInstance().getWXIMContact(peerId)));
                conversations.add(c);
            }
            return c;
        }
    }

    public List<YWConversation> getConversationList() {
        synchronized (WXAPI.getInstance()) {
            List<YWConversation> list = new ArrayList<>(conversations);
            Collections.sort(list, new Comparator<YWConversation>() {
                @Override
                public int compare(YWConversation a, YWConversation b) {
                    return Long.compare(b.time, a.time);
                }
            });
            return list;
        }
    }

    public int getAllUnreadCount() {
        int n = 0;
        for (YWConversation c : getConversationList()) {
            n += c.getUnreadCount();
        }
        return n;
    }

    public void addTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeTotalUnreadChangeListener(IYWConversationUnreadChangeListener listener) {
        listeners.remove(listener);
    }

    /** Called by the stand-in's core with its lock held. */
    public void put(YWConversation conversation) {
        if (getConversationByConversationId(conversation.getConversationId()) == null) {
            conversations.add(conversation);
        }
    }

    /** Called by the stand-in's core with its lock held. */
    public void remove(String conversationId) {
        conversations.remove(getConversationByConversationId(conversationId));
    }

    /** Called by the stand-in's core on the main thread. */
    public void fireChanged() {
        for (IYWConversationUnreadChangeListener l : listeners) {
            l.onUnreadChange();
        }
    }
}
