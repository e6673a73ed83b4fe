package com.obdatia.hxdsb.util;

import java.io.File;

/**
 * Measures a file or a folder with everything in it.
 */
public class FileSizeUtil {

	/**
	 * The size in the given unit: 1 bytes, 2 KB, 3 MB, 4 GB.
	 */
	public static double getFileOrFilesSize(String path, int unit) {
		// Divides by 1024^(unit − 1): 5242880 bytes at unit 3 gives 5.0 MB.
		return sizeOf(new File(path)) / Math.pow(1024, unit - 1);
	}

	private static long sizeOf(File file) {
		File[] children = file.listFiles();
		// null for a plain file, or for a missing path, whose length is 0.
		if (children == null) {
			return file.length();
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}
}
