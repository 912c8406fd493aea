// Stand-in for the Alibaba IM SDK (com.alibaba.mobileim, com.alibaba.wxlib): a small in-process replacement.
package com.alibaba.mobileim.aop;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alibaba IM SDK's AdviceBinder: remembers the app's customisation class for each
 * point and makes one instance of it through its (Pointcut) constructor when the IM pages need it.
 */
public class AdviceBinder {
    private static final Map<PointCutEnum, Class<?>> classes = new HashMap<>();
    private static final Map<PointCutEnum, Object> advices = new HashMap<>();

    public static synchronized void bindAdvice(PointCutEnum pointcut, Class<?> adviceClass) {
        classes.put(pointcut, adviceClass);
        advices.remove(pointcut);
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> T getAdvice(PointCutEnum pointcut) {
        Object advice = advices.get(pointcut);
        Class<?> c = classes.get(pointcut);
        if (advice == null && c != null) {
            try {
                Constructor<?> ctor = c.getDeclaredConstructor(Pointcut.class);
                ctor.setAccessible(true);
                advice = ctor.newInstance(new Pointcut());
                advices.put(pointcut, advice);
            } catch (Exception e) {
                throw new IllegalStateException("cannot create advice " + c, e);
            }
        }
        return (T) advice;
    }
}
