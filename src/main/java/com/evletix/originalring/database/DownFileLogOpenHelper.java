/*
 * Defines the SQLite schema for a per-thread download log in ring_downfilelog.db at schema version
 * 5. Each row in ring_filedownlog holds a softid, a thread id and a downloaded length. Any version
 * change drops and recreates the table, which discards its rows.
 */
package com.evletix.originalring.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.evletix.originalring.utils.Logger;

@SuppressLint("NewApi")
public class DownFileLogOpenHelper extends SQLiteOpenHelper {

	private String tag="FilelogOpenHelper";

	public DownFileLogOpenHelper(Context context) {
		super(context, "ring_downfilelog.db", null, 5);
		
//		android3.0以上 使用
		 if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			 // Opening a writable database here creates or upgrades the file during construction.
			 // Write-ahead logging is enabled only on API 11 and later.
			 getWritableDatabase().enableWriteAheadLogging();  
		 }
		
		 Logger.log(tag+":FilelogOpenHelper");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.log(tag+":onCreate");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "ring_filedownlog"
				+ " (softid text not null,threadid INTEGER"
				+ ", downlength INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "ring_filedownlog");
		onCreate(db);
	}

}
