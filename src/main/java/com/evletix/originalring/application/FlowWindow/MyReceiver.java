package com.evletix.originalring.application.FlowWindow;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.database.PhoneDao;
import com.evletix.originalring.model.Person;
import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.utils.Logger;
import com.evletix.originalring.utils.PrefsManager;

import java.io.File;

/**
 * Registered in both service processes. Its static fields are separate in each process.
 */
public class MyReceiver extends BroadcastReceiver {

    /**
     * Static, so every receiver instance in one process shares a single window and shown flag.
     */
    private static FlowWindowView floatWindow;
    private static boolean floatWindowShown = false;
    private static final String tag = "GB" + MyReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(tag, "intent.action=" + intent.getAction());

        if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
            // May be null. showFloatWindow then skips the per-number ring lookup and falls back to
            // the user's video.
            String phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // The state is read from TelephonyManager, not from the intent extras.
            int state = telephonyManager.getCallState();
            Log.e(tag, "state=" + state + ",phoneNumber=" + phoneNumber);
            switch (state){
                case TelephonyManager.CALL_STATE_IDLE:
                    hideFloatWindow();

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    hideFloatWindow();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.e(tag, "CALL_STATE_RINGING="+state);
                    Log.e(tag, "MyReceiver_:"+this);

                    // only the FwService process shows the window
                    String processname_ = getCurrentProcessName(context);
                    // Both processes get the broadcast, and this check keeps a second window from
                    // appearing. A null process name shows nothing.
                    if (FwService.CLASSNAME.equals(processname_))
                    {
                        showFloatWindow(context, phoneNumber);
                    }


                    break;
                default:
                    hideFloatWindow();
                    break;
            }
        }
    }

    /**
     * Clears the state even when no window exists, so the next ringing call can show one.
     */
    private void hideFloatWindow(){

        //关闭弹窗
        if(floatWindow != null){
            floatWindow.hide();
        }
        floatWindow = null;
        floatWindowShown = false;
    }

    /**
     * Class-level lock so the check and set of floatWindowShown happen together in this process.
     */
    private static synchronized void showFloatWindow(Context context, String phoneNumber){

        if(!floatWindowShown){

            Logger.debug(tag, "receiver addview start");
            // A disabled feature returns without setting floatWindowShown, so a later call checks
            // the setting again.
            if(!PrefsManager.getInstance(context).isVideoRingEnabled()) {
                FlowWindowService.setOff(MyApp.getAppContext());
                Logger.debug(tag, "视频铃声已被关闭");
                return;
            }

            Logger.debug(tag, "choose filepath");
            Person person = Person.getPersonData(context);
            String videoPath = person.getVideoPathFromFile();
            String ringtonePath = null;
            RingItem ring = null;
            boolean flag = false;

            // A per-number ring is only looked up when a number is known. If its file exists, it
            // overrides the user's own video.
            if(!TextUtils.isEmpty(phoneNumber)) {
                Logger.debug(tag, "get info from db1");
                PhoneDao dao = PhoneDao.getInstance(context);
                ring = dao.findByPhone(phoneNumber);
                Logger.debug(tag, "get info from db2");
                if(ring != null){
                    ringtonePath = ring.getRingUrl();
                }
                Logger.debug(tag, "get info over");
            }

            // The contact's ring file is used when it exists, otherwise the user's video. If
            // neither is usable, nothing is shown and the flag stays false, so the next broadcast
            // retries.
            if(TextUtils.isEmpty(ringtonePath)) {
                if(TextUtils.isEmpty(videoPath)){
                    Logger.error("GBMyReceiver", "VIDEOPATH IS NULL");
                    return;
                }

                File file = new File(videoPath);
                if(!file.exists()){
                    Logger.error("GBMyReceiver", "VIDEOFILE NOT FOUND");
                    return;
                }

                flag = false;
            }else {
                File file = new File(ringtonePath);
                if(!file.exists()) {
                    if(TextUtils.isEmpty(videoPath)){
                        Logger.error("GBMyReceiver", "VIDEOPATH IS NULL");
                        return;
                    }

                    File file_ = new File(videoPath);
                    if(!file_.exists()){
                        Logger.error("GBMyReceiver", "VIDEOFILE NOT FOUND");
                        return;
                    }

                    flag = false;
                }
                else
                    flag = true;
            }

            Logger.debug(tag, "flag_:"+flag);

            String filePath = flag ? ringtonePath : videoPath;

            //新建弹窗
            if (floatWindow == null) {
                Logger.debug(tag, "mFlowWindowView not null");
                // Application context, so the window does not depend on the receiver's short-lived
                // context.
                floatWindow = new FlowWindowView(context.getApplicationContext());
                floatWindow.setDataSource(filePath);
                Logger.debug(tag, "setvideopath");

                Logger.debug(tag, "setphoneinfo");
                floatWindow.loadPhoneInfo(phoneNumber);
                floatWindow.show();
                Logger.debug(tag, "mFlowWindowView add view");
                floatWindowShown = true;
            }
        }

    }

    /**
     * Returns null when the current pid is not in the running process list.
     */
    private String getCurrentProcessName(Context context) {  //获取当前进程名
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                Logger.debug(tag, "processName_:"+processName);
                break;
            }
        }
        return processName;
    }

}
