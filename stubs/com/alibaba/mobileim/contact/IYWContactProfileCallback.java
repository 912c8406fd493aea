// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.contact;

/** Stand-in for the Alibaba IM SDK's contact-profile callback (the app registers none). */
public interface IYWContactProfileCallback {
    IYWContact onFetchContactInfo(String userId);
}
