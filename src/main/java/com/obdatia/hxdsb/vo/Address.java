/*
 * Serializable holder for a tagged, titled location with coordinates and two flags. canEdit is set
 * through the constructors, while isEditing starts false and only setEditing changes it.
 * Constructors that take no coordinates leave longtitude and latitude at 0.0, and those without a
 * tag leave tag null. The no-argument constructor leaves every field at its default.
 */
package com.obdatia.hxdsb.vo;

import java.io.Serializable;

public class Address implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tag;
	private double longtitude;
	private double latitude;
	private String title;
	private String desc;
	private boolean canEdit;
	private boolean isEditing;
	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	/**
	 * Takes no coordinates, so longtitude and latitude stay 0.0, which cannot be told apart from a
	 * real point at 0,0.
	 */
	public Address(String tag, String title, String desc, boolean canEdit) {
		super();
		this.tag = tag;
		this.title = title;
		this.desc = desc;
		this.canEdit = canEdit;
	}

	public Address(String tag, String title, String desc, boolean canEdit,
			double longtitude, double latitude) {
		this.tag = tag;
		this.title = title;
		this.desc = desc;
		this.canEdit = canEdit;
		this.longtitude = longtitude;
		this.latitude = latitude;
	}
	
	/**
	 * Like the six-argument constructor but without a tag, so tag stays null.
	 */
	public Address(String title, String desc, boolean canEdit,
			double longtitude, double latitude) {
		this.title = title;
		this.desc = desc;
		this.canEdit = canEdit;
		this.longtitude = longtitude;
		this.latitude = latitude;
	}
	
	public Address() {
		super();
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}


	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public Address(String title, String desc, boolean canEdit) {
		super();
		this.title = title;
		this.desc = desc;
		this.canEdit = canEdit;
	}
}
