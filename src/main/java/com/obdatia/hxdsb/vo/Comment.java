/*
 * Plain mutable holder for one comment's fields, filled through setters; only the comment text,
 * username and addtime can be read back, while id, ip, commentid, content, title, url, catid and
 * type are set but no getter here exposes them.
 */
package com.obdatia.hxdsb.vo;

public class Comment {

	private int id;
	private String comment;
	private String username;
	/**
	 * Kept as the String it is given; nothing here parses or checks a time format.
	 */
	private String addtime;
	private String ip;
	private String commentid;
	private String content;
	private String title;
	private String url;
	private int catid;
	private int type;

	public void setId(int id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setCommentid(String commentid) {
		this.commentid = commentid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public void setType(int type) {
		this.type = type;
	}
}
