// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Alibaba IM SDK's entry: one kit per user id. */
public class YWAPI {
    private static final Map<String, YWIMKit> kits = new HashMap<>();

    public static synchronized YWIMKit getIMKitInstance(String userId, String appKey) {
        YWIMKit kit = kits.get(userId);
        if (kit == null) {
            kit = new YWIMKit(userId, appKey);
            kits.put(userId, kit);
        }
        return kit;
    }
}
