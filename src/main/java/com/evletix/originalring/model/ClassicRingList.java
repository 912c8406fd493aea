package com.evletix.originalring.model;

import java.util.ArrayList;

/**
 * 经典页: 栏目和铃声
 */
public class ClassicRingList {
	private ArrayList<CloumnItem> columns = new ArrayList<CloumnItem>();
	private ArrayList<RingItem> rings = new ArrayList<RingItem>();

	public void addColumn(CloumnItem item) { columns.add(item); }
	public void addRing(RingItem item) { rings.add(item); }
	public ArrayList<CloumnItem> getColumns() { return columns; }
	public ArrayList<RingItem> getRings() { return rings; }
}
