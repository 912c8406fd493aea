/*
 * Owns the SQLite schema for download records: table ring_filedown in ring_downfile.db, version 8.
 * It hands out one shared writable database through a reference count. Callers get the helper via
 * getInstance and then pair each openDatabase with one closeDatabase. The connection is closed
 * only when the count returns to zero. Upgrades drop and recreate the table, so stored rows are
 * lost.
 */
package com.evletix.originalring.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.evletix.originalring.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

@SuppressLint("NewApi")
public class DownFileOpenHelper extends SQLiteOpenHelper {

	/**
	 * Set by getInstance and read by openDatabase to fetch the connection.
	 */
	private static DownFileOpenHelper instance = null;
	private String tag = "FileOpenHelper";
	private SQLiteDatabase database = null;
	
	 /**
	  * Counts openDatabase calls not yet matched by closeDatabase. For example, two opens followed
	  * by one close leave 1, and the database stays open.
	  */
	 private AtomicInteger openCount = new AtomicInteger();
	
	/**
	 * 构造
	 * @param context
	 */
	private DownFileOpenHelper(Context context) {
		super(context, "ring_downfile.db", null, 8);
//		android3.0以上 使用
		 if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			 getWritableDatabase().enableWriteAheadLogging();  
		 }
		 Logger.log(tag+":FileOpenHelper");	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append("ring_filedown");
		sb.append(" (id integer primary key autoincrement,softid text not null");
		sb.append(",sessionid text,downstatus text,packagename text,path text");
	 	sb.append(",softname text,url text,source text,iconurl text");
		sb.append(",progress INTEGER,display text,filesize DOUBLE");
		sb.append(",alreadydownsize DOUBLE,markettype text,issongitem text,issetring text,singername text,songlisaddress text");
		//添加扩展字段 
		sb.append(",album text,type text,price text,userarea text,userphoto text,sex text,songtime text,singerid text,issigndif text");
        sb.append(")");
		db.execSQL(sb.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "ring_filedown");
		onCreate(db);
	}
	
	public synchronized SQLiteDatabase openDatabase() {
		if(openCount.incrementAndGet() == 1) {
			// Only the first open after the count reaches zero fetches the connection; later opens
			// reuse the stored one.
			database=instance.getWritableDatabase();
		}
		return database;
    }

	public synchronized void closeDatabase() {
		if(openCount.decrementAndGet() == 0) {
			database.close();
		}
    }
	
	/**
	 * 获取单例实例
	 * @param context
	 * @return
	 */
	public static DownFileOpenHelper getInstance(Context context) {
		if (instance == null)
			instance = new DownFileOpenHelper(context);
		return instance;
	}
}
