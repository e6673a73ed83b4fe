/*
 * Stand-in for xUtils 2 (not served by any registry), written from this project's calls:
 * how BitmapUtils decodes an image.
 */
package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;
import android.graphics.Point;

public class BitmapDisplayConfig {
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private Point bitmapMaxSize;
	private boolean autoRotation;

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapMaxSize(Point bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Point getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setAutoRotation(boolean autoRotation) {
		this.autoRotation = autoRotation;
	}

	public boolean isAutoRotation() {
		return autoRotation;
	}
}
