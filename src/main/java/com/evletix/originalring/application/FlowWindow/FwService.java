package com.evletix.originalring.application.FlowWindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.CrashHandler2;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;

/**
 * Partner of FlowWindowService. Its process installs the crash handler and is the only one whose
 * receiver shows the call window.
 */
public class FwService extends Service {
    private static final String TAG = "GB" + FwService.class.getSimpleName();
    public static final String CLASSNAME = "com.evletix.originalring:fwce";
    public static final String PROCESSNAME = "com.evletix.originalring:fwce";
    private static final String FWACTION = "com.evletix.originalring.fwservice";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "fws oncreate");

        // Installed before the receiver is registered, so it is in place for call handling in this
        // process.
        CrashHandler2.getInstance().init(this);
        FlowWindowService.registReceiver();

        if (PrefsManager.getInstance(this).isVideoRingEnabled()) {
            Logger.debug(TAG, "fws oncreate_seton");
            FlowWindowService.setOn(MyApp.getAppContext());
        }

        Logger.debug(TAG, "fws oncreate_startflws");
        FlowWindowService.start(null, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "fws service ondestroy");
        MyApp.getAppContext().unregisterReceiver(FlowWindowService.mMyReceiver);
        Log.e(TAG, "fws receiver unregist");
        FlowWindowService.setOff(MyApp.getAppContext());
        // Restarts itself unless a running service is already listed in the :fwce process.
        start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base method ignores its flags argument, so the result is the base class default, not
        // the START_STICKY passed here.
        return super.onStartCommand(intent, Service.START_STICKY, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start () {
        Logger.debug(TAG,"fwce");
        if (!FlowWindowService.isRunning(MyApp.getAppContext(), PROCESSNAME)) {
            Logger.debug(TAG, "fws call start");
            Intent i = new Intent(MyApp.getAppContext(), FwService.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.getAppContext().startService(i);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug(TAG, "FwService onTrimMemory");

        // Memory pressure triggers a check that FlowWindowService is still running.
        FlowWindowService.start(null, null);
    }
}
