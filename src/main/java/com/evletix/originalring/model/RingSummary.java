package com.evletix.originalring.model;

import java.util.List;

/**
 * 歌房分类及其房间
 */
public class RingSummary {
	private String sortId;
	private String sortName;
	private List<RoomItem> roomList;

	public String getSortId() { return sortId; }
	public void setSortId(String sortId) { this.sortId = sortId; }
	public String getSortName() { return sortName; }
	public void setSortName(String sortName) { this.sortName = sortName; }
	public List<RoomItem> getRoomList() { return roomList; }
	public void setRoomList(List<RoomItem> roomList) { this.roomList = roomList; }
}
