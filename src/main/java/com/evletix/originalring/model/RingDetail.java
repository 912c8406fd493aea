package com.evletix.originalring.model;

import java.util.ArrayList;

/**
 * 铃声详情页的附加信息 (收藏, 关注, 鲜花/钻石, 评论数, 播放量, 送花人)
 */
public class RingDetail {
	private String retcode;
	private String isCollect;
	private String isStar;
	private String flowerNum;
	private String diamondNum;
	private String commentNum;
	private String downloadTimes;
	private String listenNum;
	private RingItem ringItem;
	private ArrayList<AdItem> praiseList = new ArrayList<AdItem>();

	public String getRetcode() { return retcode; }
	public void setRetcode(String retcode) { this.retcode = retcode; }
	public String getStatus() { return retcode; }
	public String getIsCollect() { return isCollect; }
	public void setIsCollect(String isCollect) { this.isCollect = isCollect; }
	public String getCollectState() { return isCollect; }
	public void setCollectState(String collectState) { this.isCollect = collectState; }
	public String getIsStar() { return isStar; }
	public void setIsStar(String isStar) { this.isStar = isStar; }
	public String getForkState() { return isStar; }
	public void setForkState(String forkState) { this.isStar = forkState; }
	public String getFlowerNum() { return flowerNum; }
	public void setFlowerNum(String flowerNum) { this.flowerNum = flowerNum; }
	public String getFlowerCount() { return flowerNum; }
	public String getDiamondNum() { return diamondNum; }
	public void setDiamondNum(String diamondNum) { this.diamondNum = diamondNum; }
	public String getOtherFlowerCount() { return diamondNum; }
	public String getCommentNum() { return commentNum; }
	public void setCommentNum(String commentNum) { this.commentNum = commentNum; }
	public String getCommentCount() { return commentNum; }
	public String getDownloadTimes() { return downloadTimes; }
	public void setDownloadTimes(String downloadTimes) { this.downloadTimes = downloadTimes; }
	public String getListenNum() { return listenNum; }
	public void setListenNum(String listenNum) { this.listenNum = listenNum; }
	public String getPlayCount() { return listenNum; }
	public RingItem getRingItem() { return ringItem; }
	public void setRingItem(RingItem ringItem) { this.ringItem = ringItem; }
	public ArrayList<AdItem> getPraiseList() { return praiseList; }
	public ArrayList<AdItem> getFlowerUsers() { return praiseList; }
}
