/*
 * Groups one tab's content: its SubTab, headline and main News lists, a top item, comments, a
 * type, a has-more flag and the current page; getters exist only for the SubTab, both lists and
 * the type.
 */
package com.obdatia.hxdsb.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab as the server sends it: its channel, headline items and first page.
 */
public class NewsSubTab {

	private SubTab subTab;
	/**
	 * Both News lists start empty, so their getters return a usable list before any setter runs;
	 * commentList starts null instead.
	 */
	private List<News> hdList = new ArrayList<News>();
	private List<News> newsList = new ArrayList<News>();
	private News topNews;
	private List<Comment> commentList;
	private int type;
	private boolean hasMore;
	private int currentPage;

	public SubTab getSubTab() {
		return subTab;
	}

	public void setSubTab(SubTab subTab) {
		this.subTab = subTab;
	}

	public List<News> getHdList() {
		return hdList;
	}

	public void setHdList(List<News> hdList) {
		this.hdList = hdList;
	}

	public List<News> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

	public void setTopNews(News topNews) {
		this.topNews = topNews;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
}
