/*
 * Stores one channel tab in the SubTab table through xUtils annotations; catid, title and
 * hasHdNews can be read back, while categoryNum is set-only and key has no accessor and is left to
 * the mapping.
 */
package com.obdatia.hxdsb.vo;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A channel tab of one category (1 news, 2 info, 3 views).
 */
@Table(name = "SubTab")
public class SubTab {

	@Id
	private int key;
	@Column(column = "catid")
	private int catid;
	@Column(column = "title")
	private String title;
	/**
	 * Stored as a boolean column; a row saved without setting it reads back false.
	 */
	@Column(column = "hasHdNews")
	private boolean hasHdNews;
	@Column(column = "categoryNum")
	private int categoryNum;

	public int getCatid() {
		return catid;
	}

	public void setCatid(int catid) {
		this.catid = catid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isHasHdNews() {
		return hasHdNews;
	}

	public void setHasHdNews(boolean hasHdNews) {
		this.hasHdNews = hasHdNews;
	}

	public void setCategoryNum(int categoryNum) {
		this.categoryNum = categoryNum;
	}
}
