// Stand-in for the Qupai SDK's global settings (com.duanqu.qupai.utils): values kept in the
// app's shared preferences.
package com.duanqu.qupai.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class GlobalSettings {
	private final SharedPreferences prefs;

	public GlobalSettings(Context context) {
		prefs = context.getSharedPreferences("qupai_global_settings", Context.MODE_PRIVATE);
	}

	public int getIntGlobalItem(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public String getStringGlobalItem(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void saveGlobalItem(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	public void saveGlobalItem(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}
}
