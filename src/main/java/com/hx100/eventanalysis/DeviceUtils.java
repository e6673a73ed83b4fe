package com.hx100.eventanalysis;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts attached to analytics events.
 */
public class DeviceUtils {

	/**
	 * The device id, or "" where the platform refuses it.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		// A missing telephony service (NPE) or a refused permission (SecurityException) lands in
		// the catch and returns "".
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Not expected for the app's own package name.
			return "";
		}
	}

	/**
	 * The active network's type name ("WIFI", "MOBILE", ...), or "" with no network.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	/**
	 * The first non-loopback address of this device, or "" when there is none.
	 */
	public static String getLocalIpAddress() {
		try {
			// A null interface list throws inside Collections.list and is answered with "". No
			// address family is filtered out, so an IPv6 address can come first.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			return "";
		}
		return "";
	}
}
