package com.obdatia.hxdsb.vo;

import android.support.v4.app.Fragment;

/**
 * A pager page: its tab title and its fragment.
 */
public class FragmentVo {

	private String title;
	/**
	 * Holds the fragment instance itself, one per pager page.
	 */
	private Fragment frag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Fragment getFrag() {
		return frag;
	}

	public void setFrag(Fragment frag) {
		this.frag = frag;
	}
}
