package com.evletix.originalring.model;

import java.io.Serializable;

/**
 * 歌房 (聊天群), 房间号即群号
 */
public class RoomItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String roomId;
	private String roomCode;
	private String roomTitle;
	private String roomMemo;
	private String iconUrl;
	private String videoUrl;
	private String uploaderId;
	private String uploaderName;
	private String uploaderImageUrl;
	private String type;
	private String sortName;
	private String mediaType;

	public String getRoomId() { return roomId; }
	public void setRoomId(String roomId) { this.roomId = roomId; }
	public String getRingId() { return roomId; }
	public String getRoomCode() { return roomCode; }
	public void setRoomCode(String roomCode) { this.roomCode = roomCode; }
	public String getTribeId() { return roomCode; }
	public String getRoomTitle() { return roomTitle; }
	public void setRoomTitle(String roomTitle) { this.roomTitle = roomTitle; }
	public String getTitle() { return roomTitle; }
	public void setTitle(String title) { this.roomTitle = title; }
	public String getTribeName() { return roomTitle; }
	public String getRoomMemo() { return roomMemo; }
	public void setRoomMemo(String roomMemo) { this.roomMemo = roomMemo; }
	public String getMemo() { return roomMemo; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public void setCover(String cover) { this.iconUrl = cover; }
	public String getVideoUrl() { return videoUrl; }
	public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
	public String getContentUrl() { return videoUrl; }
	public void setContentUrl(String contentUrl) { this.videoUrl = contentUrl; }
	public void setContent(String content) { this.videoUrl = content; }
	public String getUploaderId() { return uploaderId; }
	public void setUploaderId(String uploaderId) { this.uploaderId = uploaderId; }
	public void setCreatorPid(String creatorPid) { this.uploaderId = creatorPid; }
	public String getTribePid() { return uploaderId; }
	public String getUploaderName() { return uploaderName; }
	public void setUploaderName(String uploaderName) { this.uploaderName = uploaderName; }
	public void setCreatorName(String creatorName) { this.uploaderName = creatorName; }
	public String getOwnerName() { return uploaderName; }
	public String getUploaderImageUrl() { return uploaderImageUrl; }
	public void setUploaderImageUrl(String uploaderImageUrl) { this.uploaderImageUrl = uploaderImageUrl; }
	public String getOwnerHeadUrl() { return uploaderImageUrl; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getSortName() { return sortName; }
	public void setSortName(String sortName) { this.sortName = sortName; }
	public String getMediaType() { return mediaType; }
	public void setMediaType(String mediaType) { this.mediaType = mediaType; }
}
