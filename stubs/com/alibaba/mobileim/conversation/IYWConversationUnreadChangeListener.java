// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.conversation;

/** Stand-in for the Alibaba IM SDK's listener, called on the main thread when a user's conversations change. */
public interface IYWConversationUnreadChangeListener {
    void onUnreadChange();
}
