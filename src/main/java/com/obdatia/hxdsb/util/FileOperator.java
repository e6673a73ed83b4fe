package com.obdatia.hxdsb.util;

import java.io.File;

/**
 * Deletes stored files.
 */
public class FileOperator {

	/** Deletes the files directly inside the folder; the folder itself stays. */
	public static void deleteFilesByDirectory(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File file : files) {
				// Subfolders and their contents are left alone. listFiles is null for a missing
				// path or a plain file.
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	public static void delSdcardFile(String path) {
		// The result is ignored. A non-empty folder is not deleted.
		new File(path).delete();
	}
}
