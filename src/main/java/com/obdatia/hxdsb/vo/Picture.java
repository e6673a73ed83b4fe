/*
 * One picture record, stored in the Picture table through xUtils annotations and also Serializable
 * so it can travel inside serialized objects; the key field has no accessor and is left to the
 * mapping.
 */
package com.obdatia.hxdsb.vo;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * One picture of a picture set.
 */
@Table(name = "Picture")
public class Picture implements Serializable {

	/**
	 * Fixed, so serialized forms stay readable after compatible edits.
	 */
	private static final long serialVersionUID = 1L;

	@Id
	private int key;
	@Column(column = "newsId")
	private long newsId;
	@Column(column = "alt")
	private String alt;
	@Column(column = "url")
	private String url;

	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	public String getAlt() {
		return alt;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
