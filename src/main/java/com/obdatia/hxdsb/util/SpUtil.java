/*
 * Wraps the private preference file named Const.SP_NAME. Each setter writes one key and commits it
 * immediately, and getters fall back to false or 0 for missing keys.
 */
package com.obdatia.hxdsb.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdatia.hxdsb.constant.Const;

/**
 * Reads and writes the app's preferences (Const.SP_NAME); unset values read as false or 0.
 */
public class SpUtil {
	private SharedPreferences sp;

	public SpUtil(Context context) {
		sp = context.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE);
	}

	public void setValue(String key, boolean value) {
		// commit writes synchronously before returning; its boolean result is ignored.
		sp.edit().putBoolean(key, value).commit();
	}

	public void setValue(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}

	public void setValue(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public boolean getBoolValue(String key) {
		return sp.getBoolean(key, false);
	}

	/**
	 * 0 doubles as "never set", which is why callers such as NewsDetail treat 0 as "use the
	 * default".
	 */
	public float getFloatValue(String key) {
		return sp.getFloat(key, 0f);
	}

	public int getIntValue(String key) {
		return sp.getInt(key, 0);
	}
}
