/*
 * Table row that holds one news item's detail content as a single string, with its own key and
 * linked to a news item through newsId and catid.
 */
package com.obdatia.hxdsb.vo;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 新闻详情内容表
 */
@Table(name = "Content")
public class Content implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * Local row key. It is newsId, not key, that ties the row to a news item.
	 */
	@Id
	private int key;
	@Column(column = "newsId")
	private long newsId;
	@Column(column = "catid")
	private long catid;
	/**
	 * Holds the whole content as one string, unlike the list of lines AroundNews keeps.
	 */
	@Column(column = "content")
	private String content;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public long getNewsId() {
		return newsId;
	}

	public void setNewsId(long newsId) {
		this.newsId = newsId;
	}

	public long getCatid() {
		return catid;
	}

	public void setCatid(long catid) {
		this.catid = catid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
