package com.evletix.originalring.application.FlowWindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;

import java.util.List;

/**
 * Runs in its own process, registers the phone-state receiver and keeps FwService alive. Each of
 * the two services restarts the other when it is created, destroyed or trimmed.
 */
public class FlowWindowService extends Service{
    private static boolean issilence = false;

    private static final String TAG = "GB" + FlowWindowService.class.getSimpleName();
    /**
     * Static, so registReceiver and both services' onDestroy act on one receiver instance per
     * process.
     */
    public static MyReceiver mMyReceiver = new MyReceiver();
    public static IntentFilter intentFilter = new IntentFilter();

    public static Uri mRingtone = null;
    public static final String CLASSNAME = "com.evletix.originalring:flwise";
    public static final String PROCESSNAME = "com.evletix.originalring:flwise";
    private static final String FWACTION = "com.evletix.originalring.fwservice";

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG, "flws oncreate");

        registReceiver();

        if (PrefsManager.getInstance(this).isVideoRingEnabled()) {
            Logger.debug(TAG, "flws oncreate_seton");
            try {
                setOn(MyApp.getAppContext());
            }catch (Exception e){
                e.printStackTrace();
                Logger.debug(TAG, e.toString());
            }
        }

        Logger.debug(TAG, "fws oncreate_startflws");
        FwService.start();
    }

    /**
     * Also called from FwService.onCreate, so every process running either service registers its
     * own receiver.
     */
    public static void registReceiver() {
        intentFilter.addAction("android.intent.action.PHONE_STATE");
        // Highest priority a receiver can have for this action.
        intentFilter.setPriority(Integer.MAX_VALUE);
        MyApp.getAppContext().registerReceiver(mMyReceiver, intentFilter);
        Logger.debug(TAG, "flws oncreate_regrec");
    }

    public static void setOn(Context context) {
    }

    public static void setOff(Context context) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "flws service ondestroy");
        MyApp.getAppContext().unregisterReceiver(mMyReceiver);
        Log.e(TAG, "flws receiver unregist");
        FlowWindowService.setOff(MyApp.getAppContext());
        // Requests a restart as the service is destroyed. start skips it only if a running service
        // is listed in PROCESSNAME's process.
        start(null, null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start (Context context, Intent intent) {
        Logger.debug(TAG,"flwise");
        // The check only works when PROCESSNAME equals the process this service actually runs in.
        if (!isRunning(MyApp.getAppContext(), PROCESSNAME)) {
            Logger.debug(TAG, "flws flwise call start");
            Intent i = new Intent(MyApp.getAppContext(), FlowWindowService.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApp.getAppContext().startService(i);
        }
    }

    /**
     * Looks at no more than 30 running services. It returns false if the process is not among
     * them, including when it falls past the first 30.
     */
    public static boolean isRunning(Context context,String processName) {
        boolean isRunning = false;
        ActivityManager myManager = (ActivityManager) context .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).process.equals(processName)){
                Logger.debug(TAG,    processName + " is Running");
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Logger.debug(TAG, "FlowWindowService onTrimMemory");

        // Memory pressure is used as a cue to make sure the partner service is still running.
        FwService.start();
    }
}
