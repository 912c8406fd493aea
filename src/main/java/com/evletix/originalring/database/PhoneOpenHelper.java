/*
 * Creates the ring_phone table in ring_phone.db at schema version 9. Each row ties a phone number
 * and contact to user fields and to a ring's type, id, name and path. One instance is shared via
 * getInstance. openDatabase and closeDatabase keep a count, so the writable connection is closed
 * only when the last borrower releases it. An upgrade drops the table and rebuilds it empty.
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
public class PhoneOpenHelper extends SQLiteOpenHelper {

	private static PhoneOpenHelper instance = null;
	private String tag = "PhoneOpenHelper";
	private SQLiteDatabase database = null;
	
	 /**
	  * Counts outstanding openDatabase calls. closeDatabase closes the connection when this drops
	  * from 1 to 0.
	  */
	 private AtomicInteger openCount = new AtomicInteger();
	
	/**
	 * 构造
	 * @param context
	 */
	private PhoneOpenHelper(Context context) {
		super(context, "ring_phone.db", null, 9);    
//		android3.0以上 使用
		 if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			 getWritableDatabase().enableWriteAheadLogging();  
		 }
		 Logger.log(tag+":FileOpenHelper");	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append("ring_phone");
		 
		// Only id is constrained; phone and cid are plain text with no uniqueness.
		sb.append(" (id integer primary key autoincrement,phone text,cid text,pname text");
		sb.append(",uid text,uname text,uphoto text,uphotoid text");
		sb.append(",ringtype text,ringid text,ringname text,path text");
        sb.append(")");
		db.execSQL(sb.toString());
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + "ring_phone");
		onCreate(db);
	}
	
	public synchronized SQLiteDatabase openDatabase() {
		if(openCount.incrementAndGet() == 1) {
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
	public static PhoneOpenHelper getInstance(Context context) {
		if (instance == null)
			instance = new PhoneOpenHelper(context);
		return instance;
	}
}
