package com.evletix.originalring.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evletix.originalring.download.DownloadItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载与上传记录 (ring_filedown),一个 softid 一行
 */
public class RingDbHelper {
	private static final String TABLE = "ring_filedown";
	private static RingDbHelper instance;
	private DownFileOpenHelper helper;

	private RingDbHelper(Context context) {
		helper = DownFileOpenHelper.getInstance(context);
	}

	public static synchronized RingDbHelper getInstance(Context context) {
		if (instance == null)
			instance = new RingDbHelper(context);
		return instance;
	}

	private ContentValues toValues(DownloadItem item) {
		ContentValues v = new ContentValues();
		v.put("softid", item.getDownOnlyId());
		v.put("downstatus", item.getDownloadStatus());
		v.put("packagename", item.getPackageName());
		v.put("path", item.getFileSavePath());
		v.put("softname", item.getSoftName());
		v.put("url", item.getUrl());
		v.put("source", item.getSource());
		v.put("iconurl", item.getIconUrl());
		v.put("progress", item.getProgress());
		v.put("display", item.getExtra());
		v.put("filesize", item.getSize());
		v.put("alreadydownsize", item.getDownloadedBytes());
		v.put("markettype", item.getNetState());
		v.put("issongitem", item.getSoftType());
		v.put("issetring", item.getIsSetRing());
		v.put("singername", item.getTitle());
		v.put("songlisaddress", item.getTempPath());
		v.put("type", item.getRingType());
		return v;
	}

	private DownloadItem fromCursor(Cursor c) {
		DownloadItem item = new DownloadItem();
		item.setId(c.getString(c.getColumnIndex("softid")));
		item.setStatus(c.getString(c.getColumnIndex("downstatus")));
		item.setPackageName(c.getString(c.getColumnIndex("packagename")));
		item.setFilePath(c.getString(c.getColumnIndex("path")));
		item.setName(c.getString(c.getColumnIndex("softname")));
		item.setUrl(c.getString(c.getColumnIndex("url")));
		item.setSource(c.getString(c.getColumnIndex("source")));
		item.setIconUrl(c.getString(c.getColumnIndex("iconurl")));
		item.setProgress(c.getInt(c.getColumnIndex("progress")));
		item.setExtra(c.getString(c.getColumnIndex("display")));
		item.setFileSize(c.getDouble(c.getColumnIndex("filesize")));
		item.setDownloadedBytes(c.getDouble(c.getColumnIndex("alreadydownsize")));
		item.setNetState(c.getString(c.getColumnIndex("markettype")));
		item.setSoftType(c.getString(c.getColumnIndex("issongitem")));
		item.setIsSetRing(c.getString(c.getColumnIndex("issetring")));
		item.setTitle(c.getString(c.getColumnIndex("singername")));
		item.setTempPath(c.getString(c.getColumnIndex("songlisaddress")));
		item.setRingType(c.getString(c.getColumnIndex("type")));
		return item;
	}

	/** 新增记录,同一 softid 的旧记录先删掉 */
	public synchronized void insert(DownloadItem item) {
		SQLiteDatabase db = helper.openDatabase();
		db.delete(TABLE, "softid=?", new String[] { item.getDownOnlyId() });
		db.insert(TABLE, null, toValues(item));
		helper.closeDatabase();
	}

	public synchronized int update(DownloadItem item) {
		SQLiteDatabase db = helper.openDatabase();
		int n = db.update(TABLE, toValues(item), "softid=?", new String[] { item.getDownOnlyId() });
		helper.closeDatabase();
		return n;
	}

	public synchronized void save(DownloadItem item) {
		if (update(item) == 0)
			insert(item);
	}

	public synchronized void delete(String id) {
		SQLiteDatabase db = helper.openDatabase();
		db.delete(TABLE, "softid=?", new String[] { id });
		helper.closeDatabase();
	}

	private synchronized void updateValues(String id, ContentValues v) {
		SQLiteDatabase db = helper.openDatabase();
		db.update(TABLE, v, "softid=?", new String[] { id });
		helper.closeDatabase();
	}

	public void updateStatus(String id, String status) {
		ContentValues v = new ContentValues();
		v.put("downstatus", status);
		updateValues(id, v);
	}

	public void updateDownloadStatus(String id, String status, int downloadSize, double completePercent) {
		ContentValues v = new ContentValues();
		v.put("downstatus", status);
		v.put("alreadydownsize", downloadSize);
		v.put("progress", (int) completePercent);
		updateValues(id, v);
	}

	public void updateDownloadStatusFinish(String id, String status, String tempPath, int progress, double completePercent) {
		ContentValues v = new ContentValues();
		v.put("downstatus", status);
		v.put("songlisaddress", tempPath);
		v.put("progress", progress);
		updateValues(id, v);
	}

	public synchronized List<DownloadItem> getDownItems() {
		List<DownloadItem> list = new ArrayList<DownloadItem>();
		Cursor c = helper.openDatabase().query(TABLE, null, null, null, null, null, "id");
		while (c.moveToNext())
			list.add(fromCursor(c));
		c.close();
		helper.closeDatabase();
		return list;
	}

	public synchronized String[] getIdsByStatus(String status) {
		List<String> ids = new ArrayList<String>();
		Cursor c = helper.openDatabase().query(TABLE, new String[] { "softid" }, "downstatus=?", new String[] { status }, null, null, null);
		while (c.moveToNext())
			ids.add(c.getString(0));
		c.close();
		helper.closeDatabase();
		return ids.toArray(new String[ids.size()]);
	}

	/** 按包名查记录,找不到返回 null */
	public synchronized Map<String, String> queryByPackage(String packageName) {
		Map<String, String> map = null;
		Cursor c = helper.openDatabase().query(TABLE, new String[] { "softid", "softname", "downstatus" }, "packagename=?", new String[] { packageName }, null, null, null);
		if (c.moveToFirst()) {
			map = new HashMap<String, String>();
			map.put("softid", c.getString(0));
			map.put("softname", c.getString(1));
			map.put("downstatus", c.getString(2));
		}
		c.close();
		helper.closeDatabase();
		return map;
	}

	/** 上传记录与下载记录同表,归入铃声类(issongitem=1),由 restoreTasks 续传 */
	public void insertRecord(DownloadItem item) {
		item.setSoftType("1");
		insert(item);
	}

	public void saveDownloadItem(DownloadItem item) {
		save(item);
	}

	public void updateRecord(DownloadItem item) {
		update(item);
	}

	public void deleteRecord(String taskId) {
		delete(taskId);
	}
}
