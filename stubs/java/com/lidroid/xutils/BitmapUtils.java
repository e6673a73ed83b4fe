/*
 * Stand-in for xUtils 2 (not served by any registry), written from this project's calls.
 * Shows an image from an http URL (downloaded once into the disk cache folder), an absolute file
 * path or "assets/NAME" in a view: an ImageView gets the bitmap, another view its background.
 * Decoded bitmaps are kept in a memory cache; loading and decoding run off the main thread.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	/**
	 * An LruCache that does not override sizeOf counts entries, so this cache holds at most 64
	 * bitmaps whatever their size, where xUtils sizes its memory cache in bytes; it is static, so
	 * every instance shares it.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(64);
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	/** The key under which a view remembers the uri it is to show; an app-range id, as tags need. */
	private static final int R_TAG = 0x7f0f0001;

	private final Context context;
	private final String diskCachePath;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadFailedImage;
	private boolean diskCacheEnabled = true;

	public BitmapUtils(Context context, String diskCachePath) {
		this.context = context.getApplicationContext();
		this.diskCachePath = diskCachePath;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDiskCacheEnabled(boolean enabled) {
		diskCacheEnabled = enabled;
	}

	public void clearCache(String uri) {
		clearMemoryCache(uri);
		clearDiskCache(uri);
	}

	public void clearMemoryCache(String uri) {
		MEMORY.remove(uri);
	}

	public void clearDiskCache(String uri) {
		diskFile(uri).delete();
	}

	public void display(View view, String uri) {
		display(view, uri, new BitmapDisplayConfig());
	}

	public void display(final View view, final String uri, final BitmapDisplayConfig config) {
		view.setTag(R_TAG, uri);
		Bitmap cached = uri == null ? null : MEMORY.get(uri);
		if (cached != null) {
			show(view, cached);
			return;
		}
		if (loadingImage != 0) {
			show(view, loadingImage);
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, config);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (uri == null || !uri.equals(view.getTag(R_TAG))) {
							return;
						}
						if (bitmap != null) {
							MEMORY.put(uri, bitmap);
							show(view, bitmap);
						} else if (loadFailedImage != 0) {
							show(view, loadFailedImage);
						}
					}
				});
			}
		});
	}


	private Bitmap load(String uri, BitmapDisplayConfig config) {
		try {
			byte[] data;
			if (uri == null || uri.length() == 0) {
				return null;
			} else if (uri.startsWith("assets/")) {
				data = read(context.getAssets().open(uri.substring("assets/".length())));
			} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
				// A downloaded image stays in the folder until clearDiskCache removes it, with no
				// expiry and no size limit, unlike the LRU disk cache of xUtils.
				File file = diskFile(uri);
				if (diskCacheEnabled && file.exists()) {
					data = read(new FileInputStream(file));
				} else {
					data = HttpUtils.request(HttpMethod.GET, uri, null);
					if (diskCacheEnabled) {
						file.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
				}
			} else {
				data = read(new FileInputStream(uri));
			}
			return decode(data, config);
		} catch (IOException | RuntimeException e) {
			return null;
		}
	}

	private static Bitmap decode(byte[] data, BitmapDisplayConfig config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		Point max = config.getBitmapMaxSize();
		int sample = 1;
		while (max != null && max.x > 0 && max.y > 0
				&& (options.outWidth / sample > max.x || options.outHeight / sample > max.y)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config.getBitmapConfig();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int degrees = config.isAutoRotation() && bitmap != null ? exifRotation(data) : 0;
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The rotation a photo's EXIF orientation asks for; 0 for images without one. */
	private static int exifRotation(byte[] data) {
		try {
			int orientation = new ExifInterface(new ByteArrayInputStream(data))
					.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			return orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
							: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			return 0;
		}
	}

	private File diskFile(String uri) {
		return new File(diskCachePath, Integer.toHexString(String.valueOf(uri).hashCode()));
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private void show(View view, int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}
}
