package com.obdatia.hxdsb.activity;

import android.os.Bundle;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.fragment.SettingsFragment;

/**
 * The settings screen of the right drawer; its controls are SettingsFragment's.
 */
public class Settings extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate has already set the layout holding settings_container. replace swaps out
		// any fragment already there, such as one restored after recreation, so two are never
		// stacked.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.settings_container, new SettingsFragment()).commit();
	}

	@Override
	public int layoutId() {
		return R.layout.activity_settings;
	}
}
