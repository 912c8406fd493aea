package com.evletix.originalring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 草稿箱里的作品: 类型 ("1" 视频, "2" 音频, "3"/"4" 图片), 文件, 封面, 时长(秒), 保存时间, 描述
 */
public class WorkSpaceItem implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String ringType;
	private String vaFilePath;
	private String aiconFilePath;
	private String vaDuration;
	private String saveTime;
	private String memo;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getRingType() { return ringType; }
	public void setRingType(String ringType) { this.ringType = ringType; }
	public String getType() { return ringType; }
	public void setType(String type) { this.ringType = type; }
	public String getVaFilePath() { return vaFilePath; }
	public void setVaFilePath(String vaFilePath) { this.vaFilePath = vaFilePath; }
	public String getFilePath() { return vaFilePath; }
	public void setFilePath(String filePath) { this.vaFilePath = filePath; }
	public String getAiconFilePath() { return aiconFilePath; }
	public void setAiconFilePath(String aiconFilePath) { this.aiconFilePath = aiconFilePath; }
	public String getIconPath() { return aiconFilePath; }
	public void setIconPath(String iconPath) { this.aiconFilePath = iconPath; }
	public String getVaDuration() { return vaDuration; }
	public void setVaDuration(String vaDuration) { this.vaDuration = vaDuration; }
	public String getDuring() { return vaDuration; }
	public void setDuration(String duration) { this.vaDuration = duration; }
	public String getSaveTime() { return saveTime; }
	public void setSaveTime(String saveTime) { this.saveTime = saveTime; }
	public String getTime() { return saveTime; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }

	@Override
	public String toString() {
		return "WorkSpaceItem[" + id + "," + ringType + "," + vaFilePath + "," + aiconFilePath + ","
				+ vaDuration + "," + saveTime + "," + memo + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<WorkSpaceItem> CREATOR = new Parcelable.Creator<WorkSpaceItem>() {
		@Override
		public WorkSpaceItem createFromParcel(Parcel in) {
			return (WorkSpaceItem) in.readSerializable();
		}

		@Override
		public WorkSpaceItem[] newArray(int size) {
			return new WorkSpaceItem[size];
		}
	};
}
