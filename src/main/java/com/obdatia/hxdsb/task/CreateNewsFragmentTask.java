/*
 * Builds the tab pages of the news screen from the local database in the same way as the info
 * screen. The constructor shows a dialog. doExecute reads each SubTab of the requested type with
 * its headline and first-page news and wraps it in a FragmentVo. doResult closes the dialog, fills
 * the adapter and shows the tab strip. The outcome is kept in the static
 * NewsFragment.isInitSuccess, which doResult reads to decide on the toast.
 */
package com.obdatia.hxdsb.task;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.adapter.NewsFragmentPagerAdapter;
import com.obdatia.hxdsb.fragment.news.HeadlineFragment;
import com.obdatia.hxdsb.fragment.news.NewsFragment;
import com.obdatia.hxdsb.fragment.news.NewsListFragment;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.FragmentVo;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.NewsSubTab;
import com.obdatia.hxdsb.vo.SubTab;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

public class CreateNewsFragmentTask extends BaseTask<Integer, Void, Void> {
	/**
	 * Filled only by createFragment; while it is null or empty, doResult leaves the adapter and
	 * tab strip untouched.
	 */
	List<FragmentVo> listFrag;
	private PagerSlidingTabStrip tabStrip;
	private NewsFragmentPagerAdapter adapter;
	private ViewPager infoPager;
	private MainActivity act;

	public CreateNewsFragmentTask(MainActivity activity,
			PagerSlidingTabStrip tabStrip, NewsFragmentPagerAdapter adapter,
			ViewPager infoPager) {
		super(activity);
		this.tabStrip = tabStrip;
		this.adapter = adapter;
		this.infoPager = infoPager;
		this.act = activity;
		// Closed again by doResult once the cache has been read.
		act.showDialog("查询中...");
	}

	@Override
	public Void doExecute(Integer t) throws Exception {

		// Either null from a database error or an empty list marks the load as failed.
		List<NewsSubTab> tempList = getTabFromCache(t);

		if (Utils.isEmpty(tempList)) {
			NewsFragment.isInitSuccess = false;
		} else {
			createFragment(tempList);
			NewsFragment.isInitSuccess = true;
		}

		return null;
	}

	@Override
	public void doResult(Void t) throws Exception {

		act.dismissDialog();
		if (!NewsFragment.isInitSuccess)
			toast("请检查网络设置或稍后再试");
		// 创建分类Fragment
		if (!Utils.isEmpty(listFrag)) {
			adapter.addFragments(listFrag);
			tabStrip.setViewPager(infoPager);
			tabStrip.setVisibility(View.VISIBLE);
		}
	}

	private void createFragment(List<NewsSubTab> tempList) {

		listFrag = new ArrayList<FragmentVo>();

		for (int i = 0; i < tempList.size(); i++) {

			// Tabs whose headline list is empty become NewsListFragments fed with their cached
			// first page; the rest become HeadlineFragments that get the whole NewsSubTab.
			if (Utils.isEmpty(tempList.get(i).getHdList())) {

				FragmentVo vo = new FragmentVo();
				vo.setTitle(tempList.get(i).getSubTab().getTitle());

				final int catId = tempList.get(i).getSubTab().getCatid();
				final List<News> tabNews = tempList.get(i).getNewsList();
				vo.setFrag(new NewsListFragment() {
					public int catId() {
						return catId;
					}

					public List<News> getFirstPageData() {
						return tabNews;
					}
				});
				listFrag.add(vo);
			} else {

				FragmentVo vo = new FragmentVo();
				vo.setTitle(tempList.get(i).getSubTab().getTitle());

				final int catId = tempList.get(i).getSubTab().getCatid();
				final NewsSubTab tab = tempList.get(i);
				vo.setFrag(new HeadlineFragment() {
					public int catId() {
						return catId;
					}

					public NewsSubTab tab() {
						return tab;
					}
				});
				// Each headline tab is put at the front, so headline tabs precede list tabs in
				// reverse order of discovery. For example, B (headline), A (list), C (headline)
				// become C, B, A.
				listFrag.add(0, vo);
			}
		}
	}

	private List<NewsSubTab> getTabFromCache(int Type) {

		List<NewsSubTab> result = null;
		try {
			result = new ArrayList<NewsSubTab>();

			// The database file hxdsb.db lives in the folder returned by InitUtil.getDbFolderPath.
			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), "hxdsb.db");
			List<SubTab> tabs = dbUtil.findAll(Selector.from(SubTab.class)
					.where("categoryNum", "in", new Integer[] { Type }));
			for (int i = 0; i < tabs.size(); i++) {

				NewsSubTab newsSubTab = new NewsSubTab();
				newsSubTab.setSubTab(tabs.get(i));

				if (tabs.get(i).isHasHdNews()) {
					// All News rows whose belong column equals the catid are read, with no limit.
					List<News> hdList = dbUtil.findAll(Selector.from(News.class)
							.where("belong", "=", tabs.get(i).getCatid()));
					newsSubTab.setHdList(hdList);
				}

				// The first page is capped at 20 rows for the tab's catid.
				List<News> newsList = dbUtil.findAll(Selector.from(News.class)
						.where("catid", "=", tabs.get(i).getCatid())
						.offset(0).limit(20));
				newsSubTab.setNewsList(newsList);
				result.add(newsSubTab);
			}
		} catch (Exception e) {
			result = null;
		}
		return result;
	}
}
