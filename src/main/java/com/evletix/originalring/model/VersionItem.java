package com.evletix.originalring.model;

import java.io.Serializable;

/**
 * 服务器给出的新版本信息
 */
public class VersionItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String startUpURL;
	private String updatestatus;
	private String tip;
	private String softId;
	private String version;
	private String versionid;
	private String apkurl;
	private String memo;
	private String softSize;
	private String softUpdateTime;
	private String apkName;
	private String appName;

	public String getStartUpURL() { return startUpURL; }
	public void setStartUpURL(String startUpURL) { this.startUpURL = startUpURL; }
	public String getUpdatestatus() { return updatestatus; }
	public void setUpdatestatus(String updatestatus) { this.updatestatus = updatestatus; }
	public String getTip() { return tip; }
	public void setTip(String tip) { this.tip = tip; }
	public String getSoftId() { return softId; }
	public void setSoftId(String softId) { this.softId = softId; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getVersionid() { return versionid; }
	public void setVersionid(String versionid) { this.versionid = versionid; }
	public String getApkurl() { return apkurl; }
	public void setApkurl(String apkurl) { this.apkurl = apkurl; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public String getSoftSize() { return softSize; }
	public void setSoftSize(String softSize) { this.softSize = softSize; }
	public String getSoftUpdateTime() { return softUpdateTime; }
	public void setSoftUpdateTime(String softUpdateTime) { this.softUpdateTime = softUpdateTime; }
	public String getApkName() { return apkName; }
	public void setApkName(String apkName) { this.apkName = apkName; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
}
