package com.obdatia.hxdsb.vo;

/**
 * A menu or popup entry: its title and its icon (or a selected flag).
 */
public class LeftListVo {

	private String title;
	/**
	 * Holds either a drawable id or a selected flag, per the class comment. The int alone does not
	 * tell which.
	 */
	private int resId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
