/*
 * Table-mapped copy of a news item for the AroundNews table. Fields carrying @Column map to the
 * named columns. The ads, content lines, related, previous and next items and picture list carry
 * no @Column. The static ParseNews builds one from a News by copying its fields one by one,
 * including the content and picture lists. Apart from that conversion and toString, the members
 * are plain getters and setters.
 */
package com.obdatia.hxdsb.vo;

import com.google.gson.annotations.Expose;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;
import java.util.List;

@Table(name = "AroundNews")
public class AroundNews implements Serializable {

	@Expose
	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * Row key of the table, separate from id. ParseNews never sets it, so a converted item has key
	 * 0 until setKey is called.
	 */
	@Id
	private int key;
	@Column(column = "id")
	private long id;
	@Column(column = "catid")
	private long catid;
	@Column(column = "title")
	private String title;
	@Column(column = "description")
	private String description;
	@Column(column = "addDate")
	private String addDate;
	@Column(column = "updateDate")
	private String updateDate;
	@Column(column = "distance")
	private String distance;
	private Ad topAd;
	private Ad bottomAd;

	private List<String> content;
	/**
	 * Stored under column fromto rather than the field's own name, which is an SQL keyword.
	 */
	@Column(column = "fromto")
	private String from;
	@Column(column = "username")
	private String username;
	@Column(column = "thumb")
	private String thumb;
	@Column(column = "commentTotal")
	private int commentTotal;
	@Column(column = "siteid")
	private int siteid;
	@Column(column = "favorite")
	private int favorite;
	@Column(column = "pictureurls")
	private int pictureurls;
	@Column(column = "modelid")
	private int modelid;
	private List<AroundNews> relationNews;
	private AroundNews preNews;
	private AroundNews nextNews;
	private List<Picture> picList;
	@Column(column = "url")
	private String url;
	@Column(column = "isHdNews")
	private boolean isHdNews;
	@Column(column = "belong")
	private int belong;
	@Column(column = "isLocalNews")
	private int isLocalNews;

	public long getCatid() {
		return catid;
	}

	public void setCatid(long catid) {
		this.catid = catid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
		this.addDate = addDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public Ad getBottomAd() {
		return bottomAd;
	}

	public void setBottomAd(Ad bottomAd) {
		this.bottomAd = bottomAd;
	}

	public Ad getTopAd() {
		return topAd;
	}

	public void setTopAd(Ad topAd) {
		this.topAd = topAd;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public List<String> getContent() {
		return content;
	}

	public void setContent(List<String> content) {
		this.content = content;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getCommentTotal() {
		return commentTotal;
	}

	public void setCommentTotal(int commentTotal) {
		this.commentTotal = commentTotal;
	}

	public int getSiteid() {
		return siteid;
	}

	public void setSiteid(int siteid) {
		this.siteid = siteid;
	}

	public AroundNews getPreNews() {
		return preNews;
	}

	public void setPreNews(AroundNews preNews) {
		this.preNews = preNews;
	}

	public AroundNews getNextNews() {
		return nextNews;
	}

	public void setNextNews(AroundNews nextNews) {
		this.nextNews = nextNews;
	}

	public List<AroundNews> getRelationNews() {
		return relationNews;
	}

	public void setRelationNews(List<AroundNews> relationNews) {
		this.relationNews = relationNews;
	}

	public List<Picture> getPicList() {
		return picList;
	}

	public void setPicList(List<Picture> picList) {
		this.picList = picList;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getPictureurls() {
		return pictureurls;
	}

	public void setPictureurls(int pictureurls) {
		this.pictureurls = pictureurls;
	}

	public int getModelid() {
		return modelid;
	}

	public void setModelid(int modelid) {
		this.modelid = modelid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Prints related, previous and next items through their own toString, so the output nests.
		// key, distance, the ads, belong, isLocalNews and isHdNews are not included.
		return "News [id=" + id + ", catid=" + catid + ", title=" + title
				+ ", description=" + description + ", addDate=" + addDate
				+ ", updateDate=" + updateDate + ", content=" + content
				+ ", username=" + username + ", thumb=" + thumb + ", from="
				+ from + ", picList=" + picList + ", commentTotal="
				+ commentTotal + ", siteid=" + siteid + ", relationNews="
				+ relationNews + ", preNews=" + preNews + ", nextNews="
				+ nextNews + ", favorite=" + favorite + ", pictureurls="
				+ pictureurls + ", modelid=" + modelid + ", url=" + url + "]";
	}

	public boolean isHdNews() {
		return isHdNews;
	}

	public void setHdNews(boolean isHdNews) {
		this.isHdNews = isHdNews;
	}

	public int getBelong() {
		return belong;
	}

	public void setBelong(int belong) {
		this.belong = belong;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getIsLocalNews() {
		return isLocalNews;
	}

	public void setIsLocalNews(int isLocalNews) {
		this.isLocalNews = isLocalNews;
	}

	/**
	 * Copies field by field from a News and returns the new object. key stays 0, and topAd,
	 * bottomAd, relationNews, preNews and nextNews stay null, because nothing here sets them. The
	 * content and picture lists are assigned as News's getters return them; no new list is created
	 * here. A null news throws NullPointerException at the first getter.
	 */
	public static AroundNews ParseNews(News news) {
		AroundNews aroundNews = new AroundNews();
		aroundNews.setAddDate(news.getAddDate());
		aroundNews.setBelong(news.getBelong());
		aroundNews.setCatid(news.getCatid());
		aroundNews.setCommentTotal(news.getCommentTotal());
		aroundNews.setContent(news.getContent());
		aroundNews.setDescription(news.getDescription());
		aroundNews.setDistance(news.getDistance());
		aroundNews.setFavorite(news.getFavorite());
		aroundNews.setFrom(news.getFrom());
		aroundNews.setHdNews(news.isHdNews());
		aroundNews.setId(news.getId());
		aroundNews.setIsLocalNews(news.getIsLocalNews());
		aroundNews.setModelid(news.getModelid());
		aroundNews.setPicList(news.getPicList());
		aroundNews.setPictureurls(news.getPictureurls());
		aroundNews.setSiteid(news.getSiteid());
		aroundNews.setThumb(news.getThumb());
		aroundNews.setTitle(news.getTitle());
		aroundNews.setUpdateDate(news.getUpdateDate());
		aroundNews.setUrl(news.getUrl());
		aroundNews.setUsername(news.getUsername());
		return aroundNews;
	}

}
