package com.evletix.originalring.model;

/**
 * 充值套餐: rmb 元买 rose 个(鲜花或钻石, 看 type), 另送 srose 个
 */
public class RechargeItem {
	private String bid;
	private String rose;
	private String rmb;
	private String srose;
	private String img;
	private String memo;
	private String type;

	public String getBid() { return bid; }
	public void setBid(String bid) { this.bid = bid; }
	public String getRose() { return rose; }
	public void setRose(String rose) { this.rose = rose; }
	public String getCount() { return rose; }
	public String getRmb() { return rmb; }
	public void setRmb(String rmb) { this.rmb = rmb; }
	public String getPrice() { return rmb; }
	public String getSrose() { return srose; }
	public void setSrose(String srose) { this.srose = srose; }
	public String getGiveCount() { return srose; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getMemo() { return memo; }
	public void setMemo(String memo) { this.memo = memo; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
}
