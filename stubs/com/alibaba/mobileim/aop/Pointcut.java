// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.aop;

/** Stand-in for the Alibaba IM SDK's pointcut: the join point handed to each bound advice. */
public class Pointcut {
}
