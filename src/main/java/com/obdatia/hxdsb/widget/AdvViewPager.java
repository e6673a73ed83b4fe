package com.obdatia.hxdsb.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the headline slideshow.
 */
public class AdvViewPager extends ViewPager {

	/**
	 * Only the layout-inflation constructor exists, so this pager cannot be built in code from a
	 * Context alone.
	 */
	public AdvViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
