package com.evletix.originalring.model;

import android.os.Parcel;

import java.io.Serializable;

/**
 * 其他用户的资料
 */
public class PersonData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userPid = "";
	private String userName = "";
	private String userSex = "";
	private String userSignature = "";
	private String userImageUrl = "";
	private String userPhone = "";
	private String userAddress = "";
	private String userIsmaster = "";
	private String userFansCount = "";
	private String userAttentionCount = "";
	private String userRingCount = "";
	private String userWealthvalue = "";
	private String userCharmvalue = "";
	private String userRoomcount = "";
	private String userRosecount = "";
	private String isFriend = "";
	private String rank = "";

	public PersonData() {
	}

	public PersonData(Parcel in) {
	}

	public String getUserPid() { return userPid; }
	public void setUserPid(String userPid) { this.userPid = userPid; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getUserSex() { return userSex; }
	public void setUserSex(String userSex) { this.userSex = userSex; }
	public String getUserSignature() { return userSignature; }
	public void setUserSignature(String userSignature) { this.userSignature = userSignature; }
	public String getUserImageUrl() { return userImageUrl; }
	public void setUserImageUrl(String userImageUrl) { this.userImageUrl = userImageUrl; }
	public String getUserPhone() { return userPhone; }
	public void setUserPhone(String userPhone) { this.userPhone = userPhone; }
	public String getUserAddress() { return userAddress; }
	public void setUserAddress(String userAddress) { this.userAddress = userAddress; }
	public String getUserIsmaster() { return userIsmaster; }
	public void setUserIsmaster(String userIsmaster) { this.userIsmaster = userIsmaster; }
	public String getUserFansCount() { return userFansCount; }
	public void setUserFansCount(String userFansCount) { this.userFansCount = userFansCount; }
	public String getUserAttentionCount() { return userAttentionCount; }
	public void setUserAttentionCount(String userAttentionCount) { this.userAttentionCount = userAttentionCount; }
	public String getUserRingCount() { return userRingCount; }
	public void setUserRingCount(String userRingCount) { this.userRingCount = userRingCount; }
	public String getUserWealthvalue() { return userWealthvalue; }
	public void setUserWealthvalue(String userWealthvalue) { this.userWealthvalue = userWealthvalue; }
	public String getUserCharmvalue() { return userCharmvalue; }
	public void setUserCharmvalue(String userCharmvalue) { this.userCharmvalue = userCharmvalue; }
	public String getUserRoomcount() { return userRoomcount; }
	public void setUserRoomcount(String userRoomcount) { this.userRoomcount = userRoomcount; }
	public String getUserRosecount() { return userRosecount; }
	public void setUserRosecount(String userRosecount) { this.userRosecount = userRosecount; }
	public String getIsFriend() { return isFriend; }
	public void setIsFriend(String isFriend) { this.isFriend = isFriend; }
	public String getRank() { return rank; }
	public void setRank(String rank) { this.rank = rank; }
}
