// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.conversation;

/**
 * Stand-in for the Alibaba IM SDK's message. Each receiver's conversation holds its own copy, with
 * that conversation's id.
 */
public class YWMessage {
    public static final int SUB_TEXT = 0;
    public static final int SUB_TRIBE_CUSTOM = 17;
    public static final int SUB_CUSTOM = 66;

    private final int subType;
    private final YWMessageBody body;
    String conversationId;
    String authorId;
    long time;

    YWMessage(int subType, YWMessageBody body) {
        this.subType = subType;
        this.body = body;
    }

    YWMessage copy(String conversationId) {
        YWMessage m = new YWMessage(subType, body);
        m.conversationId = conversationId;
        m.authorId = authorId;
        m.time = time;
        return m;
    }

    public int getSubType() { return subType; }

    public boolean isCustom() { return subType == SUB_CUSTOM || subType == SUB_TRIBE_CUSTOM; }

    public String getConversationId() { return conversationId; }

    public YWMessageBody getMessageBody() { return body; }

    public String getAuthorUserId() { return authorId; }
}
