/* Stand-in for the Umeng update service (not rebuilt). */
package com.umeng.update;

public class UpdateConfig {
	static boolean debug;

	public static void setDebug(boolean debug) {
		UpdateConfig.debug = debug;
	}
}
