package com.evletix.originalring.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 本应用的版本
 */
public class VersionInfo {
	private static VersionInfo instance;
	public String versionName = "";
	public int versionCode;

	public static synchronized VersionInfo getInstance(Context context) {
		if (instance == null) {
			instance = new VersionInfo();
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				instance.versionName = String.valueOf(info.versionName);
				instance.versionCode = info.versionCode;
			} catch (Exception e) {
				Logger.e("VersionInfo", e.toString());
			}
		}
		return instance;
	}
}
