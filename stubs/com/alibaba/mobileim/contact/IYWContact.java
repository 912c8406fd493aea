// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.contact;

/** Stand-in for the Alibaba IM SDK's contact. */
public interface IYWContact {
    String getUserId();

    String getAppKey();

    String getShowName();
}
