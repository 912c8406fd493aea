/*
 * Reads and writes per-contact ringtone assignments in the ring_phone table, mapping rows to and
 * from RingItem. The write methods and getAll pair openDatabase with closeDatabase on
 * PhoneOpenHelper's shared connection, so its reference count returns to where it started.
 * Clearing a ring writes empty strings and keeps the row. Deletion is by contact id.
 */
package com.evletix.originalring.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evletix.originalring.model.RingItem;

import java.util.ArrayList;
import java.util.List;

public class PhoneDao {
	
	/**
	 * Lazily created by getInstance. The public constructor still allows separate instances, but
	 * they all share the same PhoneOpenHelper.
	 */
	private static PhoneDao instance = null;
	private PhoneOpenHelper helper = null;
	private static String dbName = "PhoneDB";
	Context context;
	
	public PhoneDao(Context context) {
		helper = PhoneOpenHelper.getInstance(context);
		this.context = context;
	}
	
	public static synchronized PhoneDao getInstance(Context context) {
		if (instance == null)
			instance = new PhoneDao(context);

		return instance;
	}
	
	/**
	 * 根据电话查询铃声
	 * @param phone
	 * @return
	 */
	public RingItem findByPhone(String phone){
		// Fills the RingItem from the first matching row only. When no row matches, the item is
		// returned with none of its setters called rather than as null.
		SQLiteDatabase db = helper.openDatabase();		
		RingItem item = new RingItem();
		
		// The phone is bound as a parameter, so it is matched exactly as stored, with no
		// normalisation of spaces or prefixes.
		Cursor c = db.rawQuery("select cid,pname,uid,uname,uphoto,uphotoid,ringtype,ringid,ringname,path from ring_phone where phone=?", new String[] { phone });
        if(c!=null){
        	if (c.moveToFirst()) {
        		item.setContactId(c.getString(c.getColumnIndex("cid")));
        		item.setContactName(c.getString(c.getColumnIndex("pname")));
        		item.setRingUpid(c.getString(c.getColumnIndex("uid")));
        		item.setRingUserName(c.getString(c.getColumnIndex("uname")));
        		item.setRingUserPhoto(c.getString(c.getColumnIndex("uphoto")));
        		item.setRingIcon(c.getString(c.getColumnIndex("uphotoid")));
        		item.setRingType(c.getString(c.getColumnIndex("ringtype")));
        		item.setRingId(c.getString(c.getColumnIndex("ringid")));
        		item.setRingName(c.getString(c.getColumnIndex("ringname")));
        		item.setRingUrl(c.getString(c.getColumnIndex("path")));
        	}
        }
		
		if(c!=null) {
			c.close();
		}
		
		return item;
	}
	
	/**
	 * 批量提取
	 */
	public synchronized List<RingItem> getAll() {
		// Uses select *, so the phone column is copied as well, unlike in findByPhone. An empty
		// table yields an empty list.
		Cursor c = helper.openDatabase().rawQuery("select * from ring_phone", null);
		List<RingItem> list = new ArrayList<RingItem>();
		
		if(c != null) {
			if(c.moveToFirst()) {
				do{
					RingItem item = new RingItem();
					item.setContactPhone(c.getString(c.getColumnIndex("phone")));
				    item.setContactId(c.getString(c.getColumnIndex("cid")));
					item.setContactName(c.getString(c.getColumnIndex("pname")));
					item.setRingUpid(c.getString(c.getColumnIndex("uid")));
					item.setRingUserName(c.getString(c.getColumnIndex("uname")));
					item.setRingUserPhoto(c.getString(c.getColumnIndex("uphoto")));
					item.setRingIcon(c.getString(c.getColumnIndex("uphotoid")));
					item.setRingType(c.getString(c.getColumnIndex("ringtype")));
					item.setRingId(c.getString(c.getColumnIndex("ringid")));
					item.setRingName(c.getString(c.getColumnIndex("ringname")));
					item.setRingUrl(c.getString(c.getColumnIndex("path")));
					
					list.add(item);
				}while(c.moveToNext());
			}
		}
		
		if(c!=null) {
			c.close();
		}
		
		// Released only after the cursor has been read and closed.
		helper.closeDatabase();
		
		return list;
	}
	
	public synchronized void updateRing(String cid, String ringName, String rid, String rtype, String rpath) {
		SQLiteDatabase db = helper.openDatabase();
		
		db.beginTransaction();  //手动设置开始事务
		try{
			// Matches by contact id, so every row for that contact gets the same ring whatever its
			// phone. If no row matches, the table is left unchanged.
			db.execSQL("update ring_phone set ringtype=?,ringid=?,ringname=?,path=? where cid=?",new Object[]{rtype,rid,ringName,rpath,cid});
			db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交 
		}finally{
			db.endTransaction(); //处理完成 
		}
		helper.closeDatabase();
	}
	
	public synchronized void insert(RingItem item) {
		// A null item is ignored without touching the database.
		if(item != null){
			SQLiteDatabase db = helper.openDatabase();   
	
			// insert or ignore only skips a row when a constraint fails. ring_phone constrains
			// only its autoincrement id, so repeating an insert for the same phone adds another
			// row.
			db.execSQL("insert or ignore into ring_phone(phone,cid,pname,uid,uname,uphoto,uphotoid,ringtype,ringid,ringname,path) values(?,?,?,?,?,?,?,?,?,?,?)", new Object[] {item.getContactPhone(), item.getContactId(), item.getContactName(), item.getRingUpid(), item.getRingUserName(), item.getRingUserPhoto(), item.getRingIcon(), item.getRingType(), item.getRingId(), item.getRingName(), item.getRingUrl()});
			helper.closeDatabase();
		}
	}

	/**
	 * 设为默认联系人铃声
	 * @param phone
	 */
	public synchronized void clearRingByPhone(String phone){
		SQLiteDatabase db = helper.openDatabase();
		
		db.beginTransaction();  //手动设置开始事务
		try{
			// Empty strings, not NULL, mark the contact as back on the default ring, so readers
			// get "" for these four fields.
			db.execSQL("update ring_phone set ringtype=?,ringid=?,ringname=?,path=? where phone=?",new Object[]{"","","","",phone});
			db.setTransactionSuccessful(); //设置事务处理成功，不设置会自动回滚不提交 
		}finally{
			db.endTransaction(); //处理完成 
		}
			
		helper.closeDatabase();
	}
	
	/**
	 * 删除
	 */
	public synchronized void deleteByContactId(String cID) {
		SQLiteDatabase db = helper.openDatabase();
		// Removes all rows for the contact id, which may cover several phone numbers.
		db.execSQL("delete from ring_phone where cid=?", new Object[] { cID });
		helper.closeDatabase();
	}

}
