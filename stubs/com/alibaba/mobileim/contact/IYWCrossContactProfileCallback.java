package com.alibaba.mobileim.contact;

/** Stand-in for the Alibaba IM SDK's cross-app contact-profile callback (the app registers none). */
public interface IYWCrossContactProfileCallback {
    IYWContact onFetchContactInfo(String userId, String appKey);
}
