package com.evletix.originalring.model;

/**
 * 发现页列表的一项: 类型 "0" 是铃声, 其他是广告位
 */
public class LabelItem2 {
	private String type;
	private String ringId;
	private String dataDbId;
	private RingItem ringItem;
	private AdItem adItem;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public void setDataType(String dataType) { this.type = dataType; }
	public String getRingId() { return ringId; }
	public void setRingId(String ringId) { this.ringId = ringId; }
	public String getDataDbId() { return dataDbId; }
	public void setDataDbId(String dataDbId) { this.dataDbId = dataDbId; }
	public RingItem getRingItem() { return ringItem; }
	public void setRingItem(RingItem ringItem) { this.ringItem = ringItem; }
	public AdItem getAdItem() { return adItem; }
	public AdItem getAd() { return adItem; }
	public void setAdItem(AdItem adItem) { this.adItem = adItem; }
}
