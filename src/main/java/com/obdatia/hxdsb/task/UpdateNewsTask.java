/*
 * Writes a fresh copy of one News back to hxdsb.db. Only the listed columns of the row whose id
 * matches are overwritten, and the remaining stored columns stay untouched.
 */
package com.obdatia.hxdsb.task;

import android.app.Activity;

import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

public class UpdateNewsTask extends BaseTask<News, Void, Void> {

	public UpdateNewsTask(Activity activity) {
		super(activity);
	}

	@Override
	public Void doExecute(News params) throws Exception {
		try {
			DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), "hxdsb.db");
			//只需要更新新闻的部分字段
			dbUtil.update(params, WhereBuilder.b("id", "=", params.getId()),"updateDate", "username","from","siteid", "commentTotal", "favorite", "pictureurls","url","modelid");
		} catch (DbException ex) {
			// A failed update is only printed, and nothing reports it to the caller.
			System.err.println(ex.toString());
		}
		return null;
	}

	@Override
	public void doResult(Void result) throws Exception {

	}

}
