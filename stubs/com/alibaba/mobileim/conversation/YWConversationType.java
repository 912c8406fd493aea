// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.conversation;

/** Stand-in for the Alibaba IM SDK's conversation types (the stand-in makes P2P and Tribe ones). */
public enum YWConversationType {
    P2P, Tribe, SHOP
}
