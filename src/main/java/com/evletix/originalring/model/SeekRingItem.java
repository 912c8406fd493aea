package com.evletix.originalring.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 求铃: 求铃人, 悬赏 (数量 seekMoneyReward, 种类 seekMoneyType), 回应的铃声
 */
public class SeekRingItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String seekId;
	private String seekDate;
	private String seekMemo;
	private String seekMoneyReward;
	private String seekMoneyType;
	private String isvalid;
	private String hasResponse;
	private PersonData personData;
	private ArrayList<RingItem> commentList;

	public String getSeekId() { return seekId; }
	public void setSeekId(String seekId) { this.seekId = seekId; }
	public String getSeekDate() { return seekDate; }
	public void setSeekDate(String seekDate) { this.seekDate = seekDate; }
	public String getSeekMemo() { return seekMemo; }
	public void setSeekMemo(String seekMemo) { this.seekMemo = seekMemo; }
	public String getSeekMoneyReward() { return seekMoneyReward; }
	public void setSeekMoneyReward(String seekMoneyReward) { this.seekMoneyReward = seekMoneyReward; }
	public String getSeekMoneyType() { return seekMoneyType; }
	public void setSeekMoneyType(String seekMoneyType) { this.seekMoneyType = seekMoneyType; }
	public String getIsvalid() { return isvalid; }
	public void setIsvalid(String isvalid) { this.isvalid = isvalid; }
	public String getHasResponse() { return hasResponse; }
	public void setHasResponse(String hasResponse) { this.hasResponse = hasResponse; }
	public PersonData getPersonData() { return personData; }
	public void setPersonData(PersonData personData) { this.personData = personData; }
	public ArrayList<RingItem> getCommentList() { return commentList; }
	public void setCommentList(ArrayList<RingItem> commentList) { this.commentList = commentList; }
}
