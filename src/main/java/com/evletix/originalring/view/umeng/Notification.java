/*
 * Holds two long codes for point-to-point and group message types, plus a static Handler bound to
 * the main thread's Looper.
 */
package com.evletix.originalring.view.umeng;

import android.os.Handler;
import android.os.Looper;

public class Notification {
    
    interface NotificationType {
        /** 点对点消息类型 */
        long P2PMessage = 1;
        /** 群消息类型 */
        long TribeMessage = 2;
        
    }
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    
    
}
