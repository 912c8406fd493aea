/*
 * Stores workspace entries (ring type, audio file path, icon path, duration, save time and memo)
 * in ring_workspace and reads them back as WorkSpaceItem objects. Each method that touches the
 * database borrows the connection from WorkSpaceOpenHelper with openDatabase and returns it with
 * closeDatabase. This keeps the helper's reference count balanced. cursorToItem is the
 * row-to-object mapping used by getAll.
 */
package com.evletix.originalring.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evletix.originalring.application.MyApp;
import com.evletix.originalring.model.WorkSpaceItem;
import com.evletix.originalring.utils.RingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WorkSpaceDao {
	private static WorkSpaceDao instance = null;
	/**
	 * Static and reassigned on every getInstance call, so it is set only after getInstance has run
	 * at least once.
	 */
	private static WorkSpaceOpenHelper helper=null;

	public static WorkSpaceDao getInstance(Context context) {
		if(instance == null) {
			instance = new WorkSpaceDao();
		}		
		helper=WorkSpaceOpenHelper.getInstance(context);
		return instance;
	}
	
	public synchronized void insert(WorkSpaceItem vad) {
		if(vad != null){
			// A non-empty path that no longer exists on disk cancels the insert and shows a toast,
			// before any connection is borrowed. An empty or null path skips the check and is
			// stored as is.
			if(!TextUtils.isEmpty(vad.getVaFilePath()) && !new File(vad.getVaFilePath()).exists()){
				RingUtils.showToast(MyApp.getAppContext(), "资源已被删除!");
				return ;
			}
			SQLiteDatabase db = helper.openDatabase();   
			// id is left out so SQLite assigns the next autoincrement value.
			db.execSQL("insert into ring_workspace(ringtype,vafilepath,aiconfilepath,vaduration,savetime,memo) values(?,?,?,?,?,?)", new Object[] {
				vad.getRingType(), vad.getVaFilePath(), vad.getAiconFilePath(), vad.getVaDuration(), vad.getSaveTime(), vad.getMemo()	
			});
			helper.closeDatabase();
		}
	}
	
	
	public synchronized void deleteById(int id) {
		SQLiteDatabase db = helper.openDatabase();
		db.execSQL("delete from ring_workspace where id=?", new Object[] { id });
		helper.closeDatabase();
	}
	
	public synchronized void update(WorkSpaceItem vad) {
		if(vad != null){
			SQLiteDatabase db = helper.openDatabase();
	
			// Overwrites every column of the row whose id matches vad.getId(). If no row matches,
			// nothing changes.
			db.execSQL("update ring_workspace set ringtype=?,vafilepath=?,aiconfilepath=?,vaduration=?,savetime=?,memo=? where id=?", new Object[] {
				vad.getRingType(), vad.getVaFilePath(), vad.getAiconFilePath(), vad.getVaDuration(), vad.getSaveTime(), vad.getMemo(), vad.getId()
			});
			helper.closeDatabase();
		}
	}
	
	public synchronized List<WorkSpaceItem> getAll() {
		Cursor c = helper.openDatabase().rawQuery("select id,ringtype,vafilepath,aiconfilepath,vaduration,savetime,memo from ring_workspace", null);
		List<WorkSpaceItem> list = new ArrayList<WorkSpaceItem>();
		if(c != null) {
			if(c.moveToFirst()) {
				do{
					list.add(cursorToItem(c));
				}while(c.moveToNext());
			}
		}
		
		if(c!=null) {
			c.close();
		}
		helper.closeDatabase();
		return list;
	}
	
/**
 * Expects a cursor positioned on a row that includes all seven named columns; getColumnIndex
 * returns -1 for a missing one.
 */
public static WorkSpaceItem cursorToItem(Cursor c) {
		
		WorkSpaceItem item = new WorkSpaceItem();
		item.setId(c.getInt(c.getColumnIndex("id")));
		item.setRingType(c.getString(c.getColumnIndex("ringtype")));
		item.setVaFilePath(c.getString(c.getColumnIndex("vafilepath")));
		item.setAiconFilePath(c.getString(c.getColumnIndex("aiconfilepath")));
		item.setVaDuration(c.getString(c.getColumnIndex("vaduration")));
		item.setSaveTime(c.getString(c.getColumnIndex("savetime")));
		item.setMemo(c.getString(c.getColumnIndex("memo")));
		return item;
	}
}
