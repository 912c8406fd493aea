package com.evletix.originalring.model;

import android.util.SparseArray;

/**
 * 标签页 (ViewPager 的一页): id 决定页面内容, name 是标题
 */
public class LabelItem {
	private int id;
	private String name;
	private SeekRingItem seekRingItem;

	public LabelItem(int id, String name) {
		this.id = id;
		this.name = name;
	}

	/** 搜索结果页: 原创, 用户 */
	public static SparseArray<LabelItem> getLabelItems() {
		SparseArray<LabelItem> items = new SparseArray<LabelItem>();
		items.put(0, new LabelItem(2, "原创"));
		items.put(1, new LabelItem(3, "用户"));
		return items;
	}

	/** 求铃页: 求铃广场, 我的求铃, 我的回应 */
	public static SparseArray<LabelItem> loadAll() {
		SparseArray<LabelItem> items = new SparseArray<LabelItem>();
		items.put(0, new LabelItem(1, "求铃广场"));
		items.put(1, new LabelItem(2, "我的求铃"));
		items.put(2, new LabelItem(3, "我的回应"));
		return items;
	}

	public int getId() { return id; }
	public int getLableId() { return id; }
	public int getLabelId() { return id; }
	public String getName() { return name; }
	public String getLableName() { return name; }
	public String getLabelName() { return name; }
	public SeekRingItem getSeekRingItem() { return seekRingItem; }
	public void setSeekRingItem(SeekRingItem seekRingItem) { this.seekRingItem = seekRingItem; }
}
