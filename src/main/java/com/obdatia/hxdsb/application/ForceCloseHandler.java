package com.obdatia.hxdsb.application;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * The default uncaught-exception handler: writes the stack trace to a log file in the app's
 * storage, then hands the exception to the handler it replaced.
 */
public class ForceCloseHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Resolves to files/hx100/crash.log inside the app's storage.
	 */
	private static final String LOG_NAME = "hx100" + File.separator + "crash.log";

	private Thread.UncaughtExceptionHandler previous;
	private File logFile;

	public static ForceCloseHandler newInstance() {
		return new ForceCloseHandler();
	}

	/**
	 * Must run before any crash, because uncaughtException uses logFile.
	 */
	public void register(Context context) {
		logFile = new File(context.getFilesDir(), LOG_NAME);
		// The replaced handler is kept so the platform's usual crash handling still follows
		// logging.
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		logFile.getParentFile().mkdirs();
		try {
			// Appends, so earlier crashes stay in the log.
			PrintWriter out = new PrintWriter(new FileWriter(logFile, true));
			out.println(new Date() + " " + thread.getName());
			ex.printStackTrace(out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no previous handler, nothing more happens after logging.
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
