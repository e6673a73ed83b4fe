/*
 * Serializable holder of an ad's picture and link, filled through setters.
 */
package com.obdatia.hxdsb.vo;

import java.io.Serializable;

public class Ad implements Serializable {

	private static final long serialVersionUID = 1L;

	private String pic;
	private String picLink;

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPicLink(String picLink) {
		this.picLink = picLink;
	}
}
