/*
 * Collects device, app and screen details into one shared instance. Its string fields start empty
 * (the screen sizes start as "0"), are filled on the first successful read and are then returned
 * from cache. createInstance or init must run with a context before the telephony and Wi-Fi
 * getters can reach system services. createInstance also prefetches the identifiers when a
 * subscriber id is readable, and it always measures the display. Failed reads are swallowed, so a
 * cached getter returns an empty string instead of throwing and tries again on its next call.
 */
package com.evletix.originalring.utils;

import com.evletix.originalring.application.MyApp;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceInfo {
	private static DeviceInfo instance = null;
	private String osVersion = "";
	private String appVersionName = "";
	private String appVersionCode = "";
	private String marketId = "";
	private String marketChannel = "";
	private String subscriberId = "";
	private String simSerialNumber = "";
	private String deviceId = "";
	private String model = "";
	private String manufacturer = "";
	private String screenWidth = "0";
	private String screenHeight = "0";
	private String screenDensity = "";
	private String screenDensityDpi = "";
	private DisplayMetrics displayMetrics = null;

	private Context context = null;

	/**
	 * The first call builds the instance through createInstance. Later calls only measure the
	 * display when no DisplayMetrics object exists yet, and they never replace the stored context.
	 */
	public static DeviceInfo getInstance(Context context) {
		if (instance == null) {
			instance = DeviceInfo.createInstance(context);
		} else {
			if (instance.displayMetrics == null) {
				instance.initDisplayMetrics(context);
			}
		}
		return instance;
	}

	public static DeviceInfo getCachedInstance() {
		return instance;
	}

	public String getModel() {
		// isEmpty treats null and whitespace-only values as missing, so these getters keep
		// re-reading until a non-blank value arrives and then keep returning it.
		if (isEmpty(model)) {
			model = android.os.Build.MODEL;
		}
		return model;
	}
	
	
	/**
	 * 得到Mac地址
	 * @return
	 */
	public String getMacAddress() {
		// Unlike the cached getters, this queries Wi-Fi on every call and has no try block, so any
		// exception reaches the caller.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public String getManufacturer() {
		if (isEmpty(manufacturer)) {
			manufacturer = android.os.Build.MANUFACTURER;
		}
		return manufacturer;
	}

	public String getOsVersion() {
		if (isEmpty(osVersion)) {
			osVersion = android.os.Build.VERSION.RELEASE;
		}
		return osVersion;
	}

	public String getAppVersionName() {
		if (isEmpty(appVersionName)) {
			try {
				// Any exception while reading the metadata leaves the field empty, so the next
				// call tries again.
				String tmp = RingUtils.readMetaData("APP_VERSION_NAME",false);
				if (!DeviceInfo.isEmpty(tmp)) {
					appVersionName = tmp;
				}
			} catch (Exception e) {
			}
		}
		return appVersionName;
	}

	public String getAppVersionCode() {
		if (isEmpty(appVersionCode)) {
			try {
				String tmp = RingUtils.readMetaData("APP_VERSION_CODE",true);
				if (!DeviceInfo.isEmpty(tmp)) {
					appVersionCode = tmp;
				}
				
			} catch (Exception e) {
			}
		}
		return appVersionCode;
	}

	public String getMarketId() {
		if (isEmpty(marketId)) {
			try {
				String tmp = RingUtils.readMetaData("APP_MARKET_ID",false);
				if (!DeviceInfo.isEmpty(tmp)) {
					marketId = tmp;
				}
			} catch (Exception e) {
			}
		}
		return marketId;
	}

	public String getMarketChannel() {
		if (isEmpty(marketChannel)) {
			try {
				String tmp = RingUtils.readMetaData("APP_MARKET_CHANNEL",true);
				if (!DeviceInfo.isEmpty(tmp)) {
					marketChannel = tmp;
				}
				
				
			} catch (Exception e) {
			}
		}
		return marketChannel;
	}

	public String getDeviceId() {
		if (isEmpty(deviceId)) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String tmp = telephonyManager.getDeviceId();
				if (!DeviceInfo.isEmpty(tmp)) {
					deviceId = tmp;
				}
			} catch (Exception e) {
			}
		}
		return deviceId;
	}

	public String getSubscriberId() {
		if (isEmpty(subscriberId)) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String tmp = telephonyManager.getSubscriberId();
				if (!DeviceInfo.isEmpty(tmp)) {
					subscriberId = tmp;
				}
			} catch (Exception e) {
			}
		}
		return subscriberId;
	}

	public String getSimSerialNumber() {
		if (isEmpty(simSerialNumber)) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String tmp = telephonyManager.getSimSerialNumber();
				if (!DeviceInfo.isEmpty(tmp)) {
					simSerialNumber = tmp;
				}
			} catch (Exception e) {
			}
		}
		return simSerialNumber;
	}

	public String getScreenWidth() {
		return screenWidth;
	}

	public String getScreenHeight() {
		return screenHeight;
	}

	public String getScreenDensity() {
		return screenDensity;
	}

	public String getScreenDensityDpi() {
		return screenDensityDpi;
	}

	/**
	 * The display is queried only while one of the four screen fields is empty or "0". Once all
	 * four hold values, later calls return the same DisplayMetrics without measuring again.
	 */
	public DisplayMetrics initDisplayMetrics(Context context) {
		try {
			if (displayMetrics == null) {
				displayMetrics = new DisplayMetrics();
			}
			boolean flag = isEmptyOrZero(screenWidth)
					|| isEmptyOrZero(screenHeight)
					|| isEmptyOrZero(screenDensity)
					|| isEmptyOrZero(screenDensityDpi);
			if (flag) {
				((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay().getMetrics(displayMetrics);

				// Values are stored as strings. For example, a 1080×1920 screen at density 3.0
				// yields "1080", "1920", "3.0" and "480".
				screenWidth = String.valueOf(displayMetrics.widthPixels);
				screenHeight = String.valueOf(displayMetrics.heightPixels);
				screenDensity = String.valueOf(displayMetrics.density);
				screenDensityDpi = String.valueOf(displayMetrics.densityDpi);
			}
		} catch (Exception e) {
		}
		return displayMetrics;
	}

	public static DeviceInfo createInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfo();
		}

		// With a null context the instance is returned without a context, and the telephony
		// getters then fall into their catch blocks and return empty strings.
		if (context == null) {
			return instance;
		}
		instance.context = context;
		if (isEmpty(instance.subscriberId)) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				String tmp = telephonyManager.getSubscriberId();

				// The other identifiers are prefetched only when a subscriber id is readable.
				// Otherwise each loads on the first call to its getter.
				if (!DeviceInfo.isEmpty(tmp)) {
					instance.subscriberId = tmp;
					instance.context = context;
					instance.getDeviceId();
					instance.getSimSerialNumber();
					instance.getAppVersionName();
					instance.getOsVersion();
					instance.getModel();
					instance.getManufacturer();
				}
			} catch (Exception e) {
			}
		}
		instance.initDisplayMetrics(context);
		return instance;
	}

	public static boolean isEmpty(String value) {
		if (value == null)
			return true;
		return "".equals(value.trim());
	}

	/**
	 * The screen fields need this check because their initial value "0" must count as not yet
	 * measured.
	 */
	public static boolean isEmptyOrZero(String value) {
		return value == null || "".equals(value.trim())
				|| "0".equals(value.trim());
	}

	public static void init() {
		createInstance(MyApp.getAppContext());
	}

	public String getVendor() {
		return getManufacturer();
	}
}
