/* Stand-in for the Umeng update service (not rebuilt): receives an update check's answer. */
package com.umeng.update;

public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
