/* Stand-in for the Umeng update service (not rebuilt): what an update check answers. */
package com.umeng.update;

public class UpdateResponse {
	public String updateLog;
}
