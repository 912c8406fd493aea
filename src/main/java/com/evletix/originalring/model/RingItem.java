package com.evletix.originalring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 铃声实体, 同一个铃声ID共用一个实例
 */
public class RingItem implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	private static final HashMap<String, RingItem> items = new HashMap<String, RingItem>();

	private String ringId;
	private String ringName;
	private String ringUrl;
	private String ringIcon;
	private String ringMemo;
	private String ringType;
	private String downState;
	private String ringSize;
	private String ringDownTimes;
	private String ringMakeData;
	private String isCollect;
	private String price;
	private String pricetype;
	private String ringValidity;
	private String ringCommentCount;
	private String ringShareCount;
	private String rListenCount;
	private String ringGiftCount;
	private String ringUpid;
	private String ringUserName;
	private String ringUserPhoto;
	private String ringUserSex;
	private String ringUserIsMaster;
	private String ringUserWealthValue;
	private String ringUserCharmValue;
	private String ringUserLocation;
	private String ringMobileid;
	private String ringSetType;
	private String contactId;
	private String contactName;
	private String contactPhone;

	public RingItem() {
	}

	public static synchronized RingItem getInstance(String ringId) {
		RingItem item = items.get(ringId);
		if (item == null) {
			item = new RingItem();
			item.ringId = ringId;
			items.put(ringId, item);
		}
		return item;
	}

	public String getId() { return ringId; }
	public String getRingId() { return ringId; }
	public void setRingId(String ringId) { this.ringId = ringId; }
	public String getRingName() { return ringName; }
	public void setRingName(String ringName) { this.ringName = ringName; }
	public String getRingUrl() { return ringUrl; }
	public void setRingUrl(String ringUrl) { this.ringUrl = ringUrl; }
	public String getRingIcon() { return ringIcon; }
	public void setRingIcon(String ringIcon) { this.ringIcon = ringIcon; }
	public String getRingMemo() { return ringMemo; }
	public void setRingMemo(String ringMemo) { this.ringMemo = ringMemo; }
	public String getRingType() { return ringType; }
	public void setRingType(String ringType) { this.ringType = ringType; }
	public String getDownState() { return downState; }
	public void setDownState(String downState) { this.downState = downState; }
	public String getRingSize() { return ringSize; }
	public void setRingSize(String ringSize) { this.ringSize = ringSize; }
	public String getRingDownTimes() { return ringDownTimes; }
	public void setRingDownTimes(String ringDownTimes) { this.ringDownTimes = ringDownTimes; }
	public String getRingMakeData() { return ringMakeData; }
	public void setRingMakeData(String ringMakeData) { this.ringMakeData = ringMakeData; }
	public String getIsCollect() { return isCollect; }
	public void setIsCollect(String isCollect) { this.isCollect = isCollect; }
	public String getPrice() { return price; }
	public void setPrice(String price) { this.price = price; }
	public String getPricetype() { return pricetype; }
	public void setPricetype(String pricetype) { this.pricetype = pricetype; }
	public String getRingValidity() { return ringValidity; }
	public void setRingValidity(String ringValidity) { this.ringValidity = ringValidity; }
	public String getRingCommentCount() { return ringCommentCount; }
	public void setRingCommentCount(String ringCommentCount) { this.ringCommentCount = ringCommentCount; }
	public String getRingShareCount() { return ringShareCount; }
	public void setRingShareCount(String ringShareCount) { this.ringShareCount = ringShareCount; }
	public String getrListenCount() { return rListenCount; }
	public void setrListenCount(String rListenCount) { this.rListenCount = rListenCount; }
	public String getRingGiftCount() { return ringGiftCount; }
	public void setRingGiftCount(String ringGiftCount) { this.ringGiftCount = ringGiftCount; }
	public String getRingUpid() { return ringUpid; }
	public void setRingUpid(String ringUpid) { this.ringUpid = ringUpid; }
	public String getRingUserName() { return ringUserName; }
	public void setRingUserName(String ringUserName) { this.ringUserName = ringUserName; }
	public String getRingUserPhoto() { return ringUserPhoto; }
	public void setRingUserPhoto(String ringUserPhoto) { this.ringUserPhoto = ringUserPhoto; }
	public String getRingUserSex() { return ringUserSex; }
	public void setRingUserSex(String ringUserSex) { this.ringUserSex = ringUserSex; }
	public String getRingUserIsMaster() { return ringUserIsMaster; }
	public void setRingUserIsMaster(String ringUserIsMaster) { this.ringUserIsMaster = ringUserIsMaster; }
	public String getRingUserWealthValue() { return ringUserWealthValue; }
	public void setRingUserWealthValue(String ringUserWealthValue) { this.ringUserWealthValue = ringUserWealthValue; }
	public String getRingUserCharmValue() { return ringUserCharmValue; }
	public void setRingUserCharmValue(String ringUserCharmValue) { this.ringUserCharmValue = ringUserCharmValue; }
	public String getRingUserLocation() { return ringUserLocation; }
	public void setRingUserLocation(String ringUserLocation) { this.ringUserLocation = ringUserLocation; }
	public String getRingMobileid() { return ringMobileid; }
	public void setRingMobileid(String ringMobileid) { this.ringMobileid = ringMobileid; }
	public String getRingSetType() { return ringSetType; }
	public void setRingSetType(String ringSetType) { this.ringSetType = ringSetType; }
	public String getContactId() { return contactId; }
	public void setContactId(String contactId) { this.contactId = contactId; }
	public String getContactName() { return contactName; }
	public void setContactName(String contactName) { this.contactName = contactName; }
	public String getContactPhone() { return contactPhone; }
	public void setContactPhone(String contactPhone) { this.contactPhone = contactPhone; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<RingItem> CREATOR = new Parcelable.Creator<RingItem>() {
		@Override
		public RingItem createFromParcel(Parcel in) {
			return (RingItem) in.readSerializable();
		}

		@Override
		public RingItem[] newArray(int size) {
			return new RingItem[size];
		}
	};
}
