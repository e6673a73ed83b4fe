/*
 * Caches news items that are not stored yet. For each item it queries the News table by id and
 * saves the item only when no row matches, so existing rows are kept as they are rather than
 * updated. Database errors are printed, and doResult does nothing.
 */
package com.obdatia.hxdsb.task;

import android.app.Activity;

import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class SaveNewsTask extends BaseTask<List<News>, Void, Void> {
	public SaveNewsTask(Activity activity) {
		super(activity);
	}

	@Override
	public Void doExecute(List<News> list) throws Exception {

		try {
			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), "hxdsb.db");

			for (int j = 0; j < list.size(); j++) {
				News news = list.get(j);
				List<News> temp = dbUtil.findAll(Selector.from(News.class)
						.where("id", "=", news.getId()));
				// For example, given ids 5 and 7 with 5 already stored, only 7 is saved.
				if (Utils.isEmpty(temp)) {
					dbUtil.save(news);
				}
			}
		} catch (DbException e) {
			System.err.println(e.toString());
		}

		return null;
	}

	@Override
	public void doResult(Void list) throws Exception {

	}
}
