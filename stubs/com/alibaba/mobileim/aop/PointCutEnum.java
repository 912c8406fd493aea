// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.aop;

/** Stand-in for the Alibaba IM SDK's customisation points that the app binds. */
public enum PointCutEnum {
    CHATTING_FRAGMENT_UI_POINTCUT, CHATTING_FRAGMENT_POINTCUT, NOTIFICATION_POINTCUT
}
