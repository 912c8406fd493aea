/*
 * Creates the ring_workspace table in ring_workspace.db at schema version 5 and shares one
 * writable connection among callers. getInstance builds the single helper, whose constructor opens
 * the database at once and turns on write-ahead logging on API 11 and later. openDatabase and
 * closeDatabase then count borrowers and close the connection when the count falls back to zero.
 * Upgrading drops and recreates the table, losing saved entries.
 */
package com.evletix.originalring.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.evletix.originalring.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 工作空间DB
 *
 */
public class WorkSpaceOpenHelper extends SQLiteOpenHelper {
	private static WorkSpaceOpenHelper instance = null;
	private String tag = "WorkSpaceOpenHelper";	
	private SQLiteDatabase database = null;
	
	 private AtomicInteger openCount = new AtomicInteger();
	private WorkSpaceOpenHelper(Context context) {
		super(context, "ring_workspace.db", null, 5);  
//		android3.0以上 使用
		 if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			 getWritableDatabase().enableWriteAheadLogging();  
		 }
		 Logger.log(tag+":FileOpenHelper");	
	}
	public synchronized SQLiteDatabase openDatabase() {
		if(openCount.incrementAndGet() == 1) {
			// Once getInstance has run, instance is this same helper, so this fetches the helper's
			// own connection.
			database=instance.getWritableDatabase();
		}
		return database;
    }

	public synchronized void closeDatabase() {
		if(openCount.decrementAndGet() == 0) {
			database.close();
		}
    }
	public static WorkSpaceOpenHelper getInstance(Context ctx) {
		if (instance == null)
			instance = new WorkSpaceOpenHelper(ctx);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ring_workspace (id integer primary key autoincrement,ringtype text,vafilepath text,aiconfilepath text,vaduration text,savetime text,memo text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS ring_workspace");
		onCreate(db);
	}
}
