package com.evletix.originalring.model;

/**
 * 相框 (MV特效) 商品
 */
public class FrameItem {
	private String downUrl;
	private String iconUrl;
	private String videoUrl;
	private String price;
	private String memo;
	private String title;

	public String getDownUrl() { return downUrl; }
	public void setDownUrl(String downUrl) { this.downUrl = downUrl; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getVideoUrl() { return videoUrl; }
	public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public String getSubtitle() { return memo; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
}
