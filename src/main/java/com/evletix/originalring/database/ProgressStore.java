package com.evletix.originalring.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * 每个下载线程已下载的长度 (ring_filedownlog)
 */
public class ProgressStore {
	private static ProgressStore instance;
	private DownFileLogOpenHelper helper;

	private ProgressStore(Context context) {
		helper = new DownFileLogOpenHelper(context);
	}

	public static synchronized ProgressStore getInstance(Context context) {
		if (instance == null)
			instance = new ProgressStore(context);
		return instance;
	}

	public synchronized void insertProgress(String softId, Map<Integer, Integer> data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> e : data.entrySet())
				db.execSQL("insert into ring_filedownlog(softid,threadid,downlength) values(?,?,?)", new Object[] { softId, e.getKey(), e.getValue() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void saveProgress(String softId, Map<Integer, Integer> data) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Integer> e : data.entrySet())
				db.execSQL("update ring_filedownlog set downlength=? where softid=? and threadid=?", new Object[] { e.getValue(), softId, e.getKey() });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void deleteProgress(String softId) {
		helper.getWritableDatabase().execSQL("delete from ring_filedownlog where softid=?", new Object[] { softId });
	}

	public void clearProgress(String softId) {
		deleteProgress(softId);
	}
}
