package com.alibaba.mobileim.aop;

/** Stand-in for the Alibaba IM SDK's pointcut: the join point handed to each bound advice. */
public class Pointcut {
    public final PointCutEnum type;

    public Pointcut(PointCutEnum type) {
        this.type = type;
    }
}
