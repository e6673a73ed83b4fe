/*
 * Replaces the stored Picture rows of one article. Rows matching the newsId of the list's first
 * element are deleted, then every element is saved in list order. Database errors are printed and
 * swallowed, and doResult does nothing.
 */
package com.obdatia.hxdsb.task;

import android.app.Activity;

import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.vo.Picture;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class SavePicturesTask extends BaseTask<List<Picture>, Void, Void> {
	public SavePicturesTask(Activity activity) {
		super(activity);
	}

	@Override
	public Void doExecute(List<Picture> list) throws Exception {

		try {
			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), "hxdsb.db");

			// The delete runs before the saves, so storing an article's pictures again does not
			// keep the earlier set beside the new one.
			dbUtil.delete(Picture.class, WhereBuilder.b("newsId", "=", list
					.get(0).getNewsId()));

			for (int j = 0; j < list.size(); j++) {
				Picture picture = list.get(j);
				dbUtil.save(picture);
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
