package com.evletix.originalring.model;

import android.graphics.drawable.Drawable;

/**
 * 应用 (已安装的或可下载的)
 */
public class SoftItem {
	private String softID;
	private String softName;
	private String packageName;
	private int versionCode;
	private String softVersion;
	private String softSize;
	private String display;
	private Drawable iconDrawable;
	private boolean issystemapp;
	private String itemStatus;
	private String downloadUrl;

	public String getSoftID() { return softID; }
	public void setSoftID(String softID) { this.softID = softID; }
	public String getSoftName() { return softName; }
	public void setSoftName(String softName) { this.softName = softName; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public int getVersionCode() { return versionCode; }
	public void setVersionCode(int versionCode) { this.versionCode = versionCode; }
	public String getSoftVersion() { return softVersion; }
	public void setSoftVersion(String softVersion) { this.softVersion = softVersion; }
	public String getSoftSize() { return softSize; }
	public void setSoftSize(String softSize) { this.softSize = softSize; }
	public String getDisplay() { return display; }
	public void setDisplay(String display) { this.display = display; }
	public Drawable getIconDrawable() { return iconDrawable; }
	public void setIconDrawable(Drawable iconDrawable) { this.iconDrawable = iconDrawable; }
	public boolean isIssystemapp() { return issystemapp; }
	public void setIssystemapp(boolean issystemapp) { this.issystemapp = issystemapp; }
	public String getItemStatus() { return itemStatus; }
	public void setItemStatus(String itemStatus) { this.itemStatus = itemStatus; }
	public String getDownloadUrl() { return downloadUrl; }
	public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
}
