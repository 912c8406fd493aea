package com.evletix.originalring.download;

import com.evletix.originalring.model.RingItem;
import com.evletix.originalring.model.SoftItem;

import java.io.File;

/**
 * 下载/上传任务记录 (ring_filedown 表的一行)
 * The callers reach one field under several names: id (downOnlyId, downId, taskId, softId, ringId),
 * status (downloadStatus, downState), set type (isSetRing, ringSetType), url (downloadUrl),
 * path (fileSavePath, filePath, localPath), name (softName, ringName), softType (type),
 * ringType (fileType), percent (progress), size (fileSize).
 */
public class DownloadItem {
	private String id;
	private String status;
	private String isSetRing;
	private String url;
	private String path;
	private String name;
	private String title;
	private String softType;
	private String ringType;
	private String tempPath;
	private String publicPath;
	private String packageName;
	private String statusCode = "";
	private String netState = "";
	private String extra;
	private String iconUrl;
	private String publishId;
	private String ringId;
	private String publishType;
	private String price;
	private String otherPid;
	private String remindNames;
	private String source;
	private double size;
	private double downloadedBytes;
	private int percent;

	public DownloadItem() {
	}

	/** RingDownloader 的任务: 状态"14",保存到 buildLocalPath 算出的路径 */
	public static DownloadItem fromRingItem(RingItem ri) {
		DownloadItem di = fromRingItem(ri, ri.getRingName(), RingDownloader.buildLocalPath(ri.getRingUrl()));
		di.setStatus("14");
		return di;
	}

	public static DownloadItem fromRingItem(RingItem ri, String ringName, String fileSavePath) {
		DownloadItem di = new DownloadItem();
		di.id = ri.getRingId();
		di.url = ri.getRingUrl();
		di.name = ringName;
		di.title = ri.getRingName();
		di.ringType = ri.getRingType();
		di.isSetRing = ri.getRingSetType();
		di.iconUrl = ri.getRingIcon();
		di.softType = "1";
		di.path = fileSavePath;
		return di;
	}

	public static DownloadItem fromSoftItem(SoftItem si, String softName, String fileSavePath) {
		DownloadItem di = new DownloadItem();
		di.id = si.getSoftID();
		di.url = si.getDownloadUrl();
		di.name = softName;
		di.packageName = si.getPackageName();
		di.softType = "9";
		di.path = fileSavePath;
		return di;
	}

	public String getId() { return id; }
	public String getDownOnlyId() { return id; }
	public String getDownId() { return id; }
	public String getTaskId() { return id; }
	public String getSoftId() { return id; }
	/** 发布后的上传记录(有发布类型)的 ringId 是求铃 id, 其它记录的是任务 id */
	public String getRingId() { return publishType != null ? ringId : id; }
	public void setRingId(String r) { ringId = r; }
	public void setId(String id) { this.id = id; }
	public void setTaskId(String id) { this.id = id; }

	public String getStatus() { return status; }
	public String getDownloadStatus() { return status; }
	public String getDownState() { return status; }
	public void setStatus(String s) { status = s; }
	public void setDownloadStatus(String s) { status = s; }
	public void setDownState(String s) { status = s; }

	public String getIsSetRing() { return isSetRing; }
	public String getRingSetType() { return isSetRing; }
	public void setIsSetRing(String s) { isSetRing = s; }
	public void setRingSetType(String s) { isSetRing = s; }

	public String getUrl() { return url; }
	public String getDownloadUrl() { return url; }
	public void setUrl(String u) { url = u; }

	public String getFileSavePath() { return path; }
	public String getFilePath() { return path; }
	public String getLocalPath() { return path; }
	public void setFileSavePath(String p) { path = p; }
	public void setFilePath(String p) { path = p; }
	public void setLocalPath(String p) { path = p; }
	public String getVideoDir() { return path == null ? null : new File(path).getParent(); }

	public String getName() { return name; }
	public String getSoftName() { return name; }
	public String getRingName() { return name; }
	public void setName(String n) { name = n; }

	public String getTitle() { return title; }
	public void setTitle(String t) { title = t; }

	public String getType() { return softType; }
	public String getSoftType() { return softType; }
	public void setSoftType(String t) { softType = t; }

	public String getRingType() { return ringType; }
	public String getFileType() { return ringType; }
	public void setRingType(String t) { ringType = t; }
	public void setFileType(String t) { ringType = t; }

	public String getTempPath() { return tempPath; }
	public void setTempPath(String p) { tempPath = p; }
	public void setFilePublicSavePath(String p) { publicPath = p; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String p) { packageName = p; }
	public String getStatusCode() { return statusCode; }
	public void setStatusCode(String c) { statusCode = c; }
	public String getNetState() { return netState; }
	public void setNetState(String n) { netState = n == null ? "" : n; }
	public String getExtra() { return extra; }
	public void setExtra(String e) { extra = e; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String u) { iconUrl = u; }
	public String getPublishId() { return publishId; }
	public void setPublishId(String p) { publishId = p; }
	public void setUploadId(String p) { publishId = p; }
	public String getPublishType() { return publishType; }
	public void setPublishType(String t) { publishType = t; }
	public String getPrice() { return price; }
	public void setPrice(String p) { price = p; }
	public String getOtherPid() { return otherPid; }
	public void setOtherPid(String p) { otherPid = p; }
	public String getRemindNames() { return remindNames; }
	public void setRemindNames(String n) { remindNames = n; }
	public String getSource() { return source; }
	public void setSource(String s) { source = s; }

	public double getSize() { return size; }
	public void setFileSize(double s) { size = s; }
	public double getDownloadedBytes() { return downloadedBytes; }
	public void setDownloadedBytes(double b) { downloadedBytes = b; }
	public int getDownloadSize() { return (int) downloadedBytes; }
	public int getProgress() { return percent; }
	public void setProgress(int p) { percent = p; }
	public void setPercent(int p) { percent = p; }
	public double getDownloadPercent() { return percent; }
	public double getCompletePercent() { return percent; }

	@Override
	public String toString() {
		return "DownloadItem[" + id + "," + name + "," + status + "," + path + "," + percent + "%]";
	}
}
