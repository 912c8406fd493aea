package com.evletix.originalring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 礼物 (鲜花/钻石): 送礼人 -> 收礼人, 数量 count, 礼物种类 giftId, 来源 sourceType
 */
public class Gift implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	private String count;
	private String data;
	private String giftId;
	private String sourceType;
	private String ringId;
	private String ringUserId;
	private String ringUserName;
	private String myUserName;
	private String targetId;
	private PersonData personData;

	public String getCount() { return count; }
	public void setCount(String count) { this.count = count; }
	public String getRoseNum() { return count; }
	public void setRoseNum(String roseNum) { this.count = roseNum; }
	public void setPrice(String price) { this.count = price; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public String getGiftId() { return giftId; }
	public void setGiftId(String giftId) { this.giftId = giftId; }
	public void setPriceType(String priceType) { this.giftId = priceType; }
	public String getSourceType() { return sourceType; }
	public void setGiftType(String giftType) { this.sourceType = giftType; }
	public String getRingId() { return ringId; }
	public void setRingId(String ringId) { this.ringId = ringId; }
	public String getRingUserId() { return ringUserId; }
	public void setReceiverPid(String receiverPid) { this.ringUserId = receiverPid; }
	public void setTargetPid(String targetPid) { this.ringUserId = targetPid; }
	public String getRingUserName() { return ringUserName; }
	public String getReceiverName() { return ringUserName; }
	public void setReceiverName(String receiverName) { this.ringUserName = receiverName; }
	public void setTargetName(String targetName) { this.ringUserName = targetName; }
	public String getMyUserName() { return myUserName; }
	public String getDisplayName() { return myUserName; }
	public void setSenderName(String senderName) { this.myUserName = senderName; }
	public String getTargetId() { return targetId; }
	public void setTargetId(String targetId) { this.targetId = targetId; }
	public PersonData getPersonData() { return personData; }
	public void setPersonData(PersonData personData) { this.personData = personData; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {
		@Override
		public Gift createFromParcel(Parcel in) {
			return (Gift) in.readSerializable();
		}

		@Override
		public Gift[] newArray(int size) {
			return new Gift[size];
		}
	};
}
