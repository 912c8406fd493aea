package com.alibaba.mobileim.contact;

/** Stand-in for the Alibaba IM SDK's contact. */
public interface IYWContact {
    String getUserId();

    String getAppKey();

    String getShowName();
}
