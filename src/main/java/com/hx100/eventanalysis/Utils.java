/*
 * Keeps the pending event batch as text in data.txt inside an eventAnalysis folder under the app's
 * files directory. getInstance only records the context used to build that path, so it must be
 * called before any save, read or delete. Saving overwrites the whole file, reading returns its
 * lines each ending in a newline, and deleting removes it.
 */
package com.hx100.eventanalysis;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

public class Utils {

	private static Context mContext;
	private final static Utils instance = new Utils();
	private static String DATA_TXT = "data.txt";
	private static String DATA_FILE = "eventAnalysis";
	private static File getDataFile() {
		// The path is rebuilt on each call from the static mContext, so a null context throws
		// here.
		File dir = new File(mContext.getFilesDir(), DATA_FILE);
		return new File(dir, DATA_TXT);
	}
	public final static SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static Utils getInstance(Context context) {
		mContext = context;
		return instance;
	}

	public static void saveTxtFile(String jsonData) {
		PrintStream out = null;
		try {
			File file = getDataFile();
			if (!file.getParentFile().exists()) {
				// 如果文件的目录不存在
				file.getParentFile().mkdirs();
			}
			
			out = new PrintStream(new FileOutputStream(file));
			out.print(jsonData);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
	
	public static String readTxtFile() {
		// A missing or unreadable file yields an empty string, which EventAnaHelper treats as a
		// new batch. The "\n" added after each line is whitespace to the JSON parser.
		String res = "";
		File file = getDataFile();
		if (file.isDirectory()) {

		} else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						res += line + "\n";
					}
					instream.close();
				}
			} catch (Exception e) {
			}
		}
		return res;
	}
	
	/**
	 * Returns true when nothing exists at the path, false for a directory, and otherwise whatever
	 * File.delete reports.
	 */
	public static boolean deleteSdcardFile(String fileName) {
		File f = new File(fileName);

		// 若该文件不存在则直接返回true
		if (!f.exists())
			return true;

		// 目录不删除
		if (f.isDirectory()) {
			return false;
		} else {
			return f.delete();
		}
	}
	
	public static void deleteTxtFile(){
		deleteSdcardFile(getDataFile().getPath());
	}

	

};
