/*
 * Builds the tab pages of the info screen from the local database. The constructor shows a
 * progress dialog. doExecute loads every SubTab for the given type with its headline and
 * first-page news and turns each into a FragmentVo. doResult then closes the dialog, adds the
 * fragments to the adapter and binds the tab strip to the pager. listFrag carries the fragments
 * from doExecute to doResult, and the static InfoFragment.isInitSuccess records whether loading
 * found anything.
 */
package com.obdatia.hxdsb.task;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.adapter.NewsFragmentPagerAdapter;
import com.obdatia.hxdsb.fragment.info.InfoFragment;
import com.obdatia.hxdsb.fragment.news.HeadlineFragment;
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

public class CreateInfoFragmentTask extends BaseTask<Integer, Void, Void> {
	/**
	 * Stays null when the cache read fails or finds no tabs, which makes doResult skip the adapter
	 * update.
	 */
	List<FragmentVo> listFrag;
	private PagerSlidingTabStrip tabStrip;
	private NewsFragmentPagerAdapter adapter;
	private ViewPager infoPager;
	private MainActivity act;

	public CreateInfoFragmentTask(MainActivity activity,
			PagerSlidingTabStrip tabStrip, NewsFragmentPagerAdapter adapter,
			ViewPager infoPager) {
		super(activity);
		this.tabStrip = tabStrip;
		this.adapter = adapter;
		this.infoPager = infoPager;
		this.act = activity;
		// The dialog opened here is closed only in doResult.
		act.showDialog("查询中...");
	}

	@Override
	public Void doExecute(Integer t) throws Exception {

		// A null result (database error) and an empty one (no matching tabs) both count as
		// failure.
		List<NewsSubTab> tempList = getTabFromCache(t);

		if (Utils.isEmpty(tempList)) {
			InfoFragment.isInitSuccess = false;
		} else {
			createFragment(tempList);
			InfoFragment.isInitSuccess = true;
		}

		return null;
	}

	@Override
	public void doResult(Void t) throws Exception {

		act.dismissDialog();
		if (!InfoFragment.isInitSuccess)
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

			// A tab with no headline items gets a list fragment seeded with its cached first page;
			// a tab with headlines gets a HeadlineFragment holding the whole NewsSubTab.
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
				// Headline tabs are inserted at index 0, so they come before all list tabs, with
				// the last headline tab found first. For example, tabs A (list), B (headline), C
				// (headline) end up ordered C, B, A.
				listFrag.add(0, vo);
			}
		}
	}

	private List<NewsSubTab> getTabFromCache(int Type) {

		List<NewsSubTab> result = null;
		try {
			result = new ArrayList<NewsSubTab>();

			// Opens hxdsb.db in the folder given by InitUtil, the same database the Save tasks
			// write to.
			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), "hxdsb.db");
			List<SubTab> tabs = dbUtil.findAll(Selector.from(SubTab.class)
					.where("categoryNum", "in", new Integer[] { Type }));
			for (int i = 0; i < tabs.size(); i++) {

				NewsSubTab newsSubTab = new NewsSubTab();
				newsSubTab.setSubTab(tabs.get(i));

				if (tabs.get(i).isHasHdNews()) {
					// Headline items are the News rows whose belong column equals the tab's catid,
					// with no row limit.
					List<News> hdList = dbUtil.findAll(Selector.from(News.class)
							.where("belong", "=", tabs.get(i).getCatid()));
					newsSubTab.setHdList(hdList);
				}

				// Only the first 20 News rows with the tab's catid are read as the tab's first
				// page.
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
