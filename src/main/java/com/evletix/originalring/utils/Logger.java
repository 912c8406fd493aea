package com.evletix.originalring.utils;

import android.util.Log;

/**
 * 日志输出, 各种写法都落到 android.util.Log
 */
public class Logger {
	private static final String TAG = "originalring";

	public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
	public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }
	public static void debug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void logDebug(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
	public static void log(String msg) { Log.i(TAG, String.valueOf(msg)); }
	public static void log(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }
	public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void print(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
	public static void printMessage(String msg) { Log.i(TAG, String.valueOf(msg)); }
	public static void logMessage(String msg) { Log.i(TAG, String.valueOf(msg)); }
	public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }
	public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
	public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
	public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
	public static void error(String msg) { Log.e(TAG, String.valueOf(msg)); }
	public static void error(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }
	public static void logError(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
