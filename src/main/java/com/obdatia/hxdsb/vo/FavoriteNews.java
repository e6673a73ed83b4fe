/*
 * Maps one row of the FavoriteNews table through xUtils' database annotations: the @Id field is
 * the row key, and each @Column field is stored under the column name in its annotation, so
 * editing an annotation string changes the stored schema while renaming the Java field alone does
 * not.
 */
package com.obdatia.hxdsb.vo;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A saved favorite: type 1 is an article, type 2 a picture set.
 */
@Table(name = "FavoriteNews")
public class FavoriteNews {

	/**
	 * There is a getter but no setter, so callers never choose the key; the xUtils mapping fills
	 * it when rows are read.
	 */
	@Id
	private int id;
	@Column(column = "newsid")
	private long newsid;
	@Column(column = "catid")
	private long catid;
	@Column(column = "type")
	private int type;
	@Column(column = "title")
	private String title;
	@Column(column = "description")
	private String description;
	@Column(column = "thumb")
	private String thumb;
	@Column(column = "addDate")
	private String addDate;

	public int getId() {
		return id;
	}

	public long getNewsid() {
		return newsid;
	}

	public void setNewsid(long newsid) {
		this.newsid = newsid;
	}

	public long getCatid() {
		return catid;
	}

	public void setCatid(long catid) {
		this.catid = catid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}
}
