/*
 * Replaces the cached News rows of one category. It ensures the table exists, deletes every row
 * with the catid given to the constructor, then saves the new list. Failures are printed and
 * ignored, and doResult is empty.
 */
package com.obdatia.hxdsb.task;

import android.app.Activity;

import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.DbUtils;

import java.util.List;

public class SaveLatelyNewsTask extends BaseTask<List<News>, Void, Void> {

	private long catId;

	public SaveLatelyNewsTask(Activity activity, long catId) {
		super(activity);
		this.catId = catId;
	}

	@Override
	public Void doExecute(List<News> list) throws Exception {

		try {
			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), "hxdsb.db");
			// The id is quoted, so catId 12 yields DELETE FROM News WHERE catid = '12'.
			String sql = "DELETE FROM News WHERE catid = " + "'" + catId + "'";
			// The table must exist before the DELETE runs, or the query would fail on a fresh
			// database.
			dbUtil.createTableIfNotExist(News.class);
			dbUtil.execQuery(sql);
			dbUtil.saveAll(list);
		} catch (Exception e) {
			System.err.println(e.toString());
		}
		return null;
	}

	@Override
	public void doResult(Void list) throws Exception {

	}
}
