/*
 * Replaces the stored Content rows of one article. Rows with the newsId of the list's first
 * element are deleted, then each element is saved in order. Only that first newsId selects what is
 * deleted, so elements carrying another newsId are added without their old rows being removed.
 */
package com.obdatia.hxdsb.task;

import android.app.Activity;

import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.Content;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class SaveNewsContentTask extends BaseTask<List<Content>, Void, Void> {
	public SaveNewsContentTask(Activity activity) {
		super(activity);
	}

	@Override
	public Void doExecute(List<Content> list) throws Exception {

		// An empty list returns before the database is opened, so get(0) below is not reached with
		// no elements.
		if (Utils.isEmpty(list)) {
			return null;
		}

		try {
			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), "hxdsb.db");

			// Deleting first means saving the same article again does not leave its earlier rows
			// alongside the new ones.
			dbUtil.delete(Content.class, WhereBuilder.b("newsId", "=", list
					.get(0).getNewsId()));

			for (int j = 0; j < list.size(); j++) {
				Content content = list.get(j);
				dbUtil.save(content);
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
