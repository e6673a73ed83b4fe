package com.obdatia.hxdsb.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The main screen's drawer layout, holding the right-hand menu.
 */
public class CustomDrawerLayout extends DrawerLayout {

	/**
	 * Only the layout-inflation constructor exists, so this drawer cannot be built in code from a
	 * Context alone.
	 */
	public CustomDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
