// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.tribe.YWTribe;

/** Stand-in for the Alibaba IM SDK's tribe (group) conversation body. */
public class YWTribeConversationBody {
    private final YWTribe tribe;

    public YWTribeConversationBody(YWTribe tribe) {
        this.tribe = tribe;
    }

    public YWTribe getTribe() { return tribe; }
}
