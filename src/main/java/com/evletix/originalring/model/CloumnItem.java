package com.evletix.originalring.model;

import java.util.HashMap;

/**
 * 经典页的栏目/广告位, 同一个ID共用一个实例
 */
public class CloumnItem {
	private static final HashMap<String, CloumnItem> items = new HashMap<String, CloumnItem>();
	private String id;
	private String iconUrl;
	private String imgUrl;
	private String name;
	private String adImgUrl;
	private String type;
	private String param;
	private String cateName;
	private RingItem ringItemOriginal;
	private RingItem ringItemOfficial;
	private SortItem sortItemOriginal;
	private SortItem sortItemOfficial;

	public static synchronized CloumnItem getInstance(String id) {
		CloumnItem item = items.get(id);
		if (item == null) {
			item = new CloumnItem();
			item.id = id;
			items.put(id, item);
		}
		return item;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getAdImgUrl() { return adImgUrl; }
	public void setAdImgUrl(String adImgUrl) { this.adImgUrl = adImgUrl; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getParam() { return param; }
	public void setParam(String param) { this.param = param; }
	public String getCateName() { return cateName; }
	public void setCateName(String cateName) { this.cateName = cateName; }
	public RingItem getRingItemOriginal() { return ringItemOriginal; }
	public void setRingItemOriginal(RingItem ringItemOriginal) { this.ringItemOriginal = ringItemOriginal; }
	public RingItem getRingItemOfficial() { return ringItemOfficial; }
	public void setRingItemOfficial(RingItem ringItemOfficial) { this.ringItemOfficial = ringItemOfficial; }
	public SortItem getSortItemOriginal() { return sortItemOriginal; }
	public void setSortItemOriginal(SortItem sortItemOriginal) { this.sortItemOriginal = sortItemOriginal; }
	public SortItem getSortItemOfficial() { return sortItemOfficial; }
	public void setSortItemOfficial(SortItem sortItemOfficial) { this.sortItemOfficial = sortItemOfficial; }
}
