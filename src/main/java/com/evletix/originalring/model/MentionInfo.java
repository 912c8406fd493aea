package com.evletix.originalring.model;

/**
 * @我 / 评论 / 礼物 / 关注 消息
 */
public class MentionInfo {
	private String type;
	private String rid;
	private String ruid;
	private String rtype;
	private String rcontent;
	private CommentItem comment;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getRid() { return rid; }
	public void setRid(String rid) { this.rid = rid; }
	public String getRuid() { return ruid; }
	public void setRuid(String ruid) { this.ruid = ruid; }
	public String getRtype() { return rtype; }
	public void setRtype(String rtype) { this.rtype = rtype; }
	public String getRcontent() { return rcontent; }
	public void setRcontent(String rcontent) { this.rcontent = rcontent; }
	public CommentItem getComment() { return comment; }
	public void setComment(CommentItem comment) { this.comment = comment; }
}
