// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.conversation;

/** Stand-in for the Alibaba IM SDK's message body: the content and the summary shown in lists. */
public class YWMessageBody {
    private String content;
    private String summary;

    public String getContent() { return content; }

    public void setContent(String content) { this.content = content; }

    public String getSummary() { return summary; }

    public void setSummary(String summary) { this.summary = summary; }
}
