/*
 * Holds a topic's own record, one String field per value, including ids, flags, templates and
 * timestamps. Apart from the banner and description getters every field is set-only, so this class
 * takes in the whole record but hands out only those two values.
 */
package com.obdatia.hxdsb.vo;

/**
 * A topic's own data.
 */
public class SpecialNewsInfo {

	private String aid;
	private String banner;
	/**
	 * createtime is kept as the String it is given; no parsing or format check happens here.
	 */
	private String createtime;
	private String css;
	private String description;
	private String disabled;
	private String elite;
	private String filename;
	private String id;
	private String index_template;
	/**
	 * ishtml, ispage, isvideo, disabled and elite are all Strings rather than booleans, so
	 * whatever values they carry are kept as text without checks.
	 */
	private String ishtml;
	private String ispage;
	private String isvideo;
	/**
	 * The underscored names carry over into the setters (setIndex_template, setList_template,
	 * setShow_template), so any reflection-based or name-based filler must use those exact
	 * spellings.
	 */
	private String list_template;
	private String listorder;
	private String pics;
	private String show_template;
	private String siteid;
	private String style;
	private String thumb;
	/**
	 * title, thumb and url match fields of SpecialNews, but unlike there they have no getters
	 * here.
	 */
	private String title;
	private String typeids;
	private String url;
	private String userid;
	private String username;
	private String voteid;

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public void setCss(String css) {
		this.css = css;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

	public void setElite(String elite) {
		this.elite = elite;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIndex_template(String index_template) {
		this.index_template = index_template;
	}

	public void setIshtml(String ishtml) {
		this.ishtml = ishtml;
	}

	public void setIspage(String ispage) {
		this.ispage = ispage;
	}

	public void setIsvideo(String isvideo) {
		this.isvideo = isvideo;
	}

	public void setList_template(String list_template) {
		this.list_template = list_template;
	}

	public void setListorder(String listorder) {
		this.listorder = listorder;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public void setShow_template(String show_template) {
		this.show_template = show_template;
	}

	public void setSiteid(String siteid) {
		this.siteid = siteid;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTypeids(String typeids) {
		this.typeids = typeids;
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

	public void setVoteid(String voteid) {
		this.voteid = voteid;
	}
}
