package com.evletix.originalring.model;

import java.io.Serializable;

/**
 * 评论: first* 是评论人, second* 是被回复的人
 */
public class CommentItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String commentId;
	private String ringId;
	private String ringUid;
	private String firstUid;
	private String firstContent;
	private String firstUname;
	private String firstUimageUrl;
	private String secondUid;
	private String secondUname;
	private String commentDate;

	public String getCommentId() { return commentId; }
	public void setCommentId(String commentId) { this.commentId = commentId; }
	public String getRingId() { return ringId; }
	public void setRingId(String ringId) { this.ringId = ringId; }
	public String getRingUid() { return ringUid; }
	public void setRingUid(String ringUid) { this.ringUid = ringUid; }
	public void setRingUpid(String ringUpid) { this.ringUid = ringUpid; }
	public String getFirstUid() { return firstUid; }
	public void setFirstUid(String firstUid) { this.firstUid = firstUid; }
	public String getUserPid() { return firstUid; }
	public void setUserPid(String userPid) { this.firstUid = userPid; }
	public String getFirstContent() { return firstContent; }
	public void setFirstContent(String firstContent) { this.firstContent = firstContent; }
	public String getContent() { return firstContent; }
	public void setContent(String content) { this.firstContent = content; }
	public String getFirstUname() { return firstUname; }
	public void setFirstUname(String firstUname) { this.firstUname = firstUname; }
	public String getUserName() { return firstUname; }
	public void setUserName(String userName) { this.firstUname = userName; }
	public String getFirstUimageUrl() { return firstUimageUrl; }
	public void setFirstUimageUrl(String firstUimageUrl) { this.firstUimageUrl = firstUimageUrl; }
	public String getUserImageUrl() { return firstUimageUrl; }
	public void setUserImageUrl(String userImageUrl) { this.firstUimageUrl = userImageUrl; }
	public String getSecondUid() { return secondUid; }
	public void setSecondUid(String secondUid) { this.secondUid = secondUid; }
	public String getSecondId() { return secondUid; }
	public String getReplyPid() { return secondUid; }
	public void setReplyPid(String replyPid) { this.secondUid = replyPid; }
	public String getSecondUname() { return secondUname; }
	public void setSecondUname(String secondUname) { this.secondUname = secondUname; }
	public String getReplyName() { return secondUname; }
	public void setReplyName(String replyName) { this.secondUname = replyName; }
	public String getCommentDate() { return commentDate; }
	public void setCommentDate(String commentDate) { this.commentDate = commentDate; }
	public String getTime() { return commentDate; }
	public void setTime(String time) { this.commentDate = time; }
}
