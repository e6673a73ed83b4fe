/*
 * Builds the paths of the database folder, the image cache folder and the splash-ad image, all
 * under the app's files directory. The create methods make those folders, and createDb opens the
 * database there.
 */
package com.obdatia.hxdsb.util;

import android.content.Context;

import com.obdatia.hxdsb.constant.Const;
import com.lidroid.xutils.DbUtils;

import java.io.File;

/**
 * The app's folders (database, image cache, splash ad) under its own storage.
 */
public class InitUtil {

	/**
	 * Absolute path of the named entry directly under getFilesDir.
	 */
	private static String folder(Context context, String name) {
		return new File(context.getFilesDir(), name).getAbsolutePath();
	}

	public static String getDbFolderPath(Context context) {
		return folder(context, Const.DB_FOLDER_NAME);
	}

	public static String getImageCachePath(Context context) {
		return folder(context, Const.IMAGE_CACHE_FOLDER_NAME);
	}

	/**
	 * The ad image file inside the ad folder, not the folder itself.
	 */
	public static String getAdpath(Context context) {
		return folder(context, Const.AD_FOLDER_NAME) + File.separator + Const.AD_IMAGE_NAME;
	}

	public static void createDbFolder(Context context) {
		new File(getDbFolderPath(context)).mkdirs();
	}

	public static void createImageCacheFolder(Context context) {
		new File(getImageCachePath(context)).mkdirs();
	}

	public static void createAdFolder(Context context) {
		// The parent of the image path is the ad folder; mkdirs also creates any missing folders
		// above it.
		new File(getAdpath(context)).getParentFile().mkdirs();
	}

	public static void createDb(Context context) {
		DbUtils.create(context, getDbFolderPath(context), Const.DB_NAME);
	}

	/**
	 * isFile is false both when nothing is there and when a folder has that name.
	 */
	public static boolean AdIsExsit(Context context) {
		return new File(getAdpath(context)).isFile();
	}
}
