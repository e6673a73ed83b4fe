/* Stand-in for the Baidu location SDK (a device service, not rebuilt): how to locate. */
package com.baidu.location;

/**
 * Only openGps and needAddress change what this stub's LocationClient returns; the Baidu SDK also
 * acts on the other settings.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode;
	boolean openGps;
	String coorType;
	boolean needAddress;
	boolean cacheDisabled;
	int priority;

	public void setLocationMode(LocationMode locationMode) {
		this.locationMode = locationMode;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void disableCache(boolean cacheDisabled) {
		this.cacheDisabled = cacheDisabled;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
