/*
 * Replaces the cached AroundNews rows of one category. It makes sure the table exists, deletes
 * rows whose catid equals the value given to the constructor, then saves the whole list passed to
 * execute. Errors are printed and swallowed, and doResult does nothing.
 */
package com.obdatia.hxdsb.task;

import android.app.Activity;

import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.vo.AroundNews;
import com.lidroid.xutils.DbUtils;

import java.util.List;

public class SaveLatelyAroundNewsTask extends
		BaseTask<List<AroundNews>, Void, Void> {

	private long catId;

	public SaveLatelyAroundNewsTask(Activity activity, long catId) {
		super(activity);
		this.catId = catId;
	}

	@Override
	public Void doExecute(List<AroundNews> list) throws Exception {

		try {
			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), "hxdsb.db");
			// catId is written as a quoted literal, so catId 8 gives WHERE catid = '8'.
			String sql = "DELETE FROM AroundNews WHERE catid = " + "'" + catId
					+ "'";
			// Creating the table first keeps the DELETE from failing on a database that has no
			// AroundNews table yet.
			dbUtil.createTableIfNotExist(AroundNews.class);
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
