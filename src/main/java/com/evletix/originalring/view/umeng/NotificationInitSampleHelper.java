/*
 * Supplies the IM kit's notification callbacks through one lazily created instance of an
 * IMNotification subclass. init() fetches the kit from UmengImManager and, only when it is
 * non-null, turns on the kit's own popup notifications with an app name and the launcher icon. The
 * quiet, vibrate and sound flags are read from PrefsManager once when the class loads, and the
 * setters change them afterwards. For each message, the needQuiet, needVibrator and needSound
 * callbacks choose by conversation type: group (Tribe) conversations are always quiet with no
 * vibration or sound, and other conversations get the stored flags.
 */
package com.evletix.originalring.view.umeng;

import android.util.Log;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.evletix.originalring.R;
import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.utils.PrefsManager;

/**
 * 例子：统一的通知实现类
 */
public class NotificationInitSampleHelper extends IMNotification {

	private NotificationInitSampleHelper(Pointcut pointcut) {
		super(pointcut);
	}
	
	private static NotificationInitSampleHelper instans;
	
	
	/**
	 * Not synchronized; the first call builds the instance with a null pointcut and later calls
	 * return that same object.
	 */
	public static NotificationInitSampleHelper getInstans(){
		if(instans == null){
			instans = new NotificationInitSampleHelper(null);
		}
		return instans;
	}


	public static void init() {
		YWIMKit mIMKit = UmengImManager.getInstance().getImKit();
		if (mIMKit != null) {
			mIMKit.setEnableNotification(true);// 开启app自带的弹窗提醒
			mIMKit.setAppName("Orignalring");
			mIMKit.setResId(R.mipmap.ic_launcher);
		}
	}

	/** 是否静音 */
	private static boolean mNeedQuiet = PrefsManager.getInstance(MyApp.getAppContext()).isQuietMode();
	/** 是否震动 */
	private static boolean mNeedVibrator = PrefsManager.getInstance(MyApp.getAppContext()).isVibrateOn();
	/** 是否响铃 */
	private static boolean mNeedSound = PrefsManager.getInstance(MyApp.getAppContext()).isSoundOn();

	/**
	 * The fields are static, so a change here affects every caller, and the value is not written
	 * back to PrefsManager.
	 */
	public void setNeedQuiet(boolean needQuiet) {
		mNeedQuiet = needQuiet;
	}

	public void setNeedVibrator(boolean needVibrator) {
		mNeedVibrator = needVibrator;
	}

	public void setNeedSound(boolean needSound) {
		mNeedSound = needSound;
	}

	@Override
	public String getNotificationTips(YWConversation conversation, YWMessage message, int unreadCount) {
		return null;
	}

	@Override
	public boolean needQuiet(YWConversation conversation, YWMessage message) {
		Log.e("XRF", "mNeedQuiet...");
		// Example: a Tribe message returns true even when the stored quiet flag is false.
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			Log.e("XRF", "mNeedQuiet...Tribe" + true);
			return true;
		} else {
			Log.e("XRF", "mNeedQuiet...notTribe" + mNeedVibrator);
			return mNeedQuiet;
		}
	}

	@Override
	public boolean needVibrator(YWConversation conversation, YWMessage message) {
		Log.e("XRF", "needVibrator...");
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			Log.e("XRF", "needVibrator...Tribe" + false);
			return false;
		} else {
			Log.e("XRF", "needVibrator...notTribe" + mNeedVibrator);
			return mNeedVibrator;
		}
	}

	@Override
	public boolean needSound(YWConversation conversation, YWMessage message) {
		Log.e("XRF", "needSound...");
		if (conversation.getConversationType() == YWConversationType.Tribe) {
			Log.e("XRF", "needSound...Tribe" + false);
			return false;
		} else {
			Log.e("XRF", "needSound...notTribe" + mNeedSound);
			return mNeedSound;
		}
	}

}
