// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.conversation;

/** Stand-in for the Alibaba IM SDK's message factory. */
public class YWMessageChannel {
    public static YWMessage createTextMessage(String text) {
        YWMessageBody body = new YWMessageBody();
        body.setContent(text);
        body.setSummary(text);
        return new YWMessage(YWMessage.SUB_TEXT, body);
    }

    public static YWMessage createCustomMessage(YWMessageBody body) {
        return new YWMessage(YWMessage.SUB_CUSTOM, body);
    }

    public static YWMessage createTribeCustomMessage(YWMessageBody body) {
        return new YWMessage(YWMessage.SUB_TRIBE_CUSTOM, body);
    }
}
