package com.obdatia.hxdsb.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdatia.hxdsb.constant.Const;

import java.util.UUID;

/**
 * Device and install facts: network state, screen size, package version and install id.
 */
public class AppUtils {

	/**
	 * True only when the active network is connected, not just present.
	 */
	public static boolean checkNet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adds 0.5 before truncating to round: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so this is not expected.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The guide shows until the versionCode stored under "apk_version" is this package's.
	 */
	public static boolean needShowGuide(Context context) {
		// An unset value reads 0, so a first install shows the guide unless versionCode is 0.
		return new SpUtil(context).getIntValue(Const.APK_VERSION) != getPackageInfo(context).versionCode;
	}

	/**
	 * A random id made on first use and kept in the preferences, so it is stable for this install.
	 */
	public static String getDeviceUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(Const.SP_NAME, Context.MODE_PRIVATE);
		// Kept in the same preferences file as SpUtil's values, under "device_uuid".
		String uuid = sp.getString("device_uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes before returning, so the next call reads the same id.
			sp.edit().putString("device_uuid", uuid).commit();
		}
		return uuid;
	}
}
