/*
 * Holds one topic entry in which every field, ids, times and flags included, is typed as String,
 * so any numeric comparison or ordering must parse the text first; most fields are set-only, and
 * getters cover only description, id, islink, thumb, title, url, atype and catId.
 */
package com.obdatia.hxdsb.vo;

/**
 * An article of a topic.
 */
public class SpecialNews {

	private String curl;
	private String description;
	/**
	 * The id is a String, so equality checks need equals rather than ==, and numeric order needs
	 * parsing: "10" sorts before "9" as text.
	 */
	private String id;
	private String inputtime;
	private String isdata;
	/**
	 * Read back as text; nothing here converts it to a boolean, so checks must compare the string
	 * itself.
	 */
	private String islink;
	private String keywords;
	private String listorder;
	private String searchid;
	private String specialid;
	private String style;
	private String thumb;
	private String title;
	private String typeid;
	private String updatetime;
	private String url;
	private String userid;
	private String username;
	private String videoid;
	private String atype;
	/**
	 * Camel-cased, unlike the lowercase catid of SubTab and FavoriteNews, so any name-based
	 * mapping treats it as a different key.
	 */
	private String catId;

	public void setCurl(String curl) {
		this.curl = curl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setInputtime(String inputtime) {
		this.inputtime = inputtime;
	}

	public void setIsdata(String isdata) {
		this.isdata = isdata;
	}

	public String getIslink() {
		return islink;
	}

	public void setIslink(String islink) {
		this.islink = islink;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setListorder(String listorder) {
		this.listorder = listorder;
	}

	public void setSearchid(String searchid) {
		this.searchid = searchid;
	}

	public void setSpecialid(String specialid) {
		this.specialid = specialid;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}
}
