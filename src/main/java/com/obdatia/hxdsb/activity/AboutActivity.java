/*
 * Shows the about screen under a custom action bar with the logo and home display turned off. Both
 * the view with id back and the system home item close the activity, and layoutId supplies the
 * content layout.
 */
package com.obdatia.hxdsb.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.obdatia.hxdsb.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setCustomView(R.layout.bar_about_acttion_bar);
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayUseLogoEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		// inject binds the @OnClick method below to the view with id back; without this call that
		// view does nothing.
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.back)
	void back(View v){
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsume = false;
		// The system home item finishes the activity. Every other item goes to the superclass,
		// whose return value decides whether the item counts as consumed.
		if (item.getItemId() == android.R.id.home) {
			finish();
			isConsume = true;
		} else {
			isConsume = super.onOptionsItemSelected(item);
		}
		return isConsume;
	}

	@Override
	public int layoutId() {
		return R.layout.activity_about;
	}

}
