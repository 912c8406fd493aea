package com.evletix.originalring.model;

/**
 * 发现页的广告/歌单/歌房位, 也用作详情页送花人 (uid, 头像, 送花数)
 */
public class AdItem {
	private String id;
	private String type;
	private String imgUrl;
	private String memo;
	private String linkUrl;
	private RoomItem roomItem;
	private String uid;
	private String giftCount;
	private String giftId;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getImageUrl() { return imgUrl; }
	public void setImageUrl(String imageUrl) { this.imgUrl = imageUrl; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public String getText() { return memo; }
	public String getLinkUrl() { return linkUrl; }
	public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
	public RoomItem getRoomItem() { return roomItem; }
	public void setRoomItem(RoomItem roomItem) { this.roomItem = roomItem; }
	public String getUid() { return uid; }
	public void setUid(String uid) { this.uid = uid; }
	public String getUserPid() { return uid; }
	public void setUserPid(String userPid) { this.uid = userPid; }
	public String getGiftCount() { return giftCount; }
	public void setGiftCount(String giftCount) { this.giftCount = giftCount; }
	public String getFlowerCount() { return giftCount; }
	public void setFlowerCount(String flowerCount) { this.giftCount = flowerCount; }
	public String getGiftId() { return giftId; }
	public void setGiftId(String giftId) { this.giftId = giftId; }
}
