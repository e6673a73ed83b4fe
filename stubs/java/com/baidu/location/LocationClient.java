/*
 * Stand-in for the Baidu location SDK (a device service, not rebuilt). The device is the
 * platform: requestLocation answers on the main looper with the LocationManager's last known
 * fix (GPS first when the option opens it, then network and passive), its address from the
 * platform Geocoder when asked for and present; with no fix both coordinates are
 * Double.MIN_VALUE.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public void requestLocation() {
		final BDLocation location = locate();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener listener : listeners) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
	}

	@SuppressWarnings("MissingPermission")
	private BDLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
				LocationManager.PASSIVE_PROVIDER };
		for (String provider : providers) {
			if (fix == null && (option.openGps || !LocationManager.GPS_PROVIDER.equals(provider))) {
				fix = manager.getLastKnownLocation(provider);
			}
		}
		if (fix == null) {
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null);
		}
		String address = null;
		if (option.needAddress && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address first = found.get(0);
					StringBuilder text = new StringBuilder();
					for (int i = 0; i <= first.getMaxAddressLineIndex(); i++) {
						text.append(first.getAddressLine(i));
					}
					address = text.toString();
				}
			} catch (Exception e) {
				address = null;
			}
		}
		// coorType is ignored: these are the platform's WGS84 values, which the Baidu client
		// converts to the type asked for, such as bd09ll.
		return new BDLocation(fix.getLatitude(), fix.getLongitude(), address);
	}
}
