/*
 * Replaces the stored channel list of one category and stores each channel's news. doExecute opens
 * hxdsb.db and deletes every SubTab row of the category. For each NewsSubTab it saves the focus
 * news, then the regular news, skipping any id already stored, and then inserts or updates the
 * SubTab by catid. A DbException is printed and ends the remaining work, and doResult is empty.
 */
package com.obdatia.hxdsb.task;

import android.app.Activity;

import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.NewsSubTab;
import com.obdatia.hxdsb.vo.SubTab;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class SaveTabTask extends BaseTask<List<NewsSubTab>, Void, Void> {
	private int categoryNum;

	public SaveTabTask(Activity activity, int categoryNum) {
		super(activity);
		this.categoryNum = categoryNum;
	}

	@Override
	public Void doExecute(List<NewsSubTab> params) throws Exception {
		try {
			DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), "hxdsb.db");
			// 删除本地数据库中该分类的频道数据
			dbUtil.delete(SubTab.class, WhereBuilder.b("categoryNum", "=", categoryNum));

			for (int i = 0; i < params.size(); i++) {
				NewsSubTab newsSubTab = params.get(i);
				SubTab subTab = newsSubTab.getSubTab();
				// 保存焦点图
				for (int j = 0; j < newsSubTab.getHdList().size(); j++) {
					News hnews = newsSubTab.getHdList().get(j);
					// The flag is only ever set to true here, so a channel with an empty focus
					// list keeps whatever value its SubTab already held.
					subTab.setHasHdNews(true);
					hnews.setHdNews(true);
					hnews.setBelong(newsSubTab.getSubTab().getCatid());
					List<News> news = dbUtil.findAll(Selector.from(News.class).where("id", "=", hnews.getId()));
					// Existing rows are left unchanged, so a stored article keeps its old fields
					// and its focus flag.
					if (Utils.isEmpty(news)) {
						dbUtil.save(hnews);
					}
				}
				// 保存新闻
				for (int j = 0; j < newsSubTab.getNewsList().size(); j++) {
					News news = newsSubTab.getNewsList().get(j);
					List<News> storedNews = dbUtil.findAll(Selector.from(News.class).where("id", "=", news.getId()));
					if (Utils.isEmpty(storedNews)) {
						dbUtil.save(news);
					}
				}
				// Set before saving so that the delete at the top of the next run for this
				// category finds this row.
				subTab.setCategoryNum(categoryNum);
				// The earlier delete only covered this category, so a catid stored under another
				// category still exists. It is updated here and moves into this category.
				List<SubTab> subTabs = dbUtil.findAll(Selector.from(SubTab.class).where("catid", "=", subTab.getCatid()));
				if (Utils.isEmpty(subTabs)) {
					dbUtil.save(subTab);
				} else {
					// The stored row with this catid takes the new title, focus flag and category.
					dbUtil.update(subTab, WhereBuilder.b("catid", "=", subTab.getCatid()), "hasHdNews", "title", "catid", "categoryNum");
				}

			}

		} catch (DbException ex) {
			System.err.println(ex.toString());
		}
		return null;
	}

	@Override
	public void doResult(Void result) throws Exception {
	}

}
