package com.evletix.originalring.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 错误记录和几个文件工具
 */
public class ErrorLog {
	private static final String TAG = "ErrorLog";

	public static void log(String msg) {
		Logger.e(TAG, msg);
	}

	public static void log(String tag, String msg) {
		Logger.e(tag, msg);
	}

	public static void record(String tag, Exception e) {
		Logger.e(tag, Log.getStackTraceString(e));
	}

	public static String readFileToString(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return new String(readAll(in), "UTF-8");
		} finally {
			in.close();
		}
	}

	/** 把 assets/resource 下的资源文件复制到 dir */
	public static void copyResourceFiles(Context context, String dir) {
		AssetManager assets = context.getAssets();
		try {
			String[] names = assets.list("resource");
			if (names == null) {
				return;
			}
			new File(dir).mkdirs();
			for (String name : names) {
				InputStream in = assets.open("resource/" + name);
				OutputStream out = new FileOutputStream(new File(dir, name));
				try {
					out.write(readAll(in));
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			record(TAG, e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
