package com.evletix.originalring.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 铃声分类 (榜单), 同一个分类ID共用一个实例
 */
public class SortItem implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	private static final HashMap<String, SortItem> items = new HashMap<String, SortItem>();
	private String id;
	private String name;
	private String iconUrl;
	private String imgUrl;
	private String memo;
	private String colorType;
	private String isCollect;
	private String sortType;

	public static synchronized SortItem getInstance(String id) {
		SortItem item = items.get(id);
		if (item == null) {
			item = new SortItem();
			item.id = id;
			items.put(id, item);
		}
		return item;
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getImgUrl() { return imgUrl; }
	public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public String getColorType() { return colorType; }
	public void setColorType(String colorType) { this.colorType = colorType; }
	public String getIsCollect() { return isCollect; }
	public void setIsCollect(String isCollect) { this.isCollect = isCollect; }
	public String getSortType() { return sortType; }
	public void setSortType(String sortType) { this.sortType = sortType; }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	public static final Parcelable.Creator<SortItem> CREATOR = new Parcelable.Creator<SortItem>() {
		@Override
		public SortItem createFromParcel(Parcel in) {
			return (SortItem) in.readSerializable();
		}

		@Override
		public SortItem[] newArray(int size) {
			return new SortItem[size];
		}
	};
}
