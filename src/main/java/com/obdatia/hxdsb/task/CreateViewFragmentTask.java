/*
 * Builds the tab pages of the view screen from the local database. It uses the same dialog,
 * background load and adapter binding as the other create tasks. Here every tab becomes a
 * GridFragment, whatever headline data it has, and each tab's news is also passed to a
 * SaveNewsTask. The outcome is kept in the static ViewFragment.isInitSuccess.
 */
package com.obdatia.hxdsb.task;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.adapter.NewsFragmentPagerAdapter;
import com.obdatia.hxdsb.fragment.view.GridFragment;
import com.obdatia.hxdsb.fragment.view.ViewFragment;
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

public class CreateViewFragmentTask extends BaseTask<Integer, Void, Void> {
	/**
	 * Remains null if the cache read failed or returned no tabs, so doResult adds nothing.
	 */
	List<FragmentVo> listFrag;
	private PagerSlidingTabStrip tabStrip;
	private NewsFragmentPagerAdapter adapter;
	private ViewPager infoPager;
	private MainActivity act;

	public CreateViewFragmentTask(MainActivity activity,
			PagerSlidingTabStrip tabStrip, NewsFragmentPagerAdapter adapter,
			ViewPager infoPager) {
		super(activity);
		this.tabStrip = tabStrip;
		this.adapter = adapter;
		this.infoPager = infoPager;
		this.act = activity;
		// Dismissed in doResult.
		act.showDialog("查询中...");
	}

	@Override
	public Void doExecute(Integer t) throws Exception {

		// Null (database error) and empty (no tabs of this type) are both treated as failure.
		List<NewsSubTab> tempList = getTabFromCache(t);

		if (Utils.isEmpty(tempList)) {
			ViewFragment.isInitSuccess = false;
		} else {
			createFragment(tempList);
			ViewFragment.isInitSuccess = true;
		}

		return null;
	}

	@Override
	public void doResult(Void t) throws Exception {
		act.dismissDialog();
		if (!ViewFragment.isInitSuccess)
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

			FragmentVo vo = new FragmentVo();
			vo.setTitle(tempList.get(i).getSubTab().getTitle());

			final int catId = tempList.get(i).getSubTab().getCatid();
			final List<News> tabNews = tempList.get(i).getNewsList();

			// Starts one separate SaveNewsTask per tab with that tab's first-page list.
			new SaveNewsTask(activity).execute(tabNews);

			// The fragment is set up through setters and receives only the tab's first-page list,
			// not its headline list.
			GridFragment temp = new GridFragment();
			temp.setCatId(catId);
			temp.setHostActivity(activity);
			temp.addFirstPageData(tabNews);
			vo.setFrag(temp);
			// Tabs keep the order the database returned them in; none is moved to the front.
			listFrag.add(vo);
		}
	}

	private List<NewsSubTab> getTabFromCache(int Type) {

		List<NewsSubTab> result = null;
		try {
			result = new ArrayList<NewsSubTab>();

			DbUtils dbUtil = DbUtils.create(activity,
					InitUtil.getDbFolderPath(activity), "hxdsb.db");
			List<SubTab> tabs = dbUtil.findAll(Selector.from(SubTab.class)
					.where("categoryNum", "in", new Integer[] { Type }));
			for (int i = 0; i < tabs.size(); i++) {

				NewsSubTab newsSubTab = new NewsSubTab();
				newsSubTab.setSubTab(tabs.get(i));

				if (tabs.get(i).isHasHdNews()) {
					List<News> hdList = dbUtil.findAll(Selector.from(News.class)
							.where("belong", "=", tabs.get(i).getCatid()));
					newsSubTab.setHdList(hdList);
				}

				// Reads at most 20 News rows for the tab's catid.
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
