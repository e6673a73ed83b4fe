/*
 * Shows picture news as swipeable tabs: a ViewPager holds one GridFragment per category, with a
 * PagerSlidingTabStrip above it. The root view is built once, and building it calls setListener,
 * which sets up the pager and adapter and then calls initData. With a connection, getTabInfo
 * downloads the tabs with each tab's first page, and createFragment turns them into seeded
 * GridFragments while tasks save the tabs and news. Offline, or when that request fails,
 * CreateViewFragmentTask fills the same strip, adapter and pager instead.
 */
package com.obdatia.hxdsb.fragment.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.NewsFragmentPagerAdapter;
import com.obdatia.hxdsb.task.CreateViewFragmentTask;
import com.obdatia.hxdsb.task.SaveNewsTask;
import com.obdatia.hxdsb.task.SaveTabTask;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.FragmentVo;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.NewsSubTab;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按分类标签分页显示图片资讯，每个标签对应一个 GridFragment
 */
public class ViewFragment extends Fragment {

	public MainActivity activity;
	private NewsFragmentPagerAdapter adapter;
	private HttpUtils http;
	private ViewPager infoPager;
	private PagerSlidingTabStrip tabStrip;
	public View rootView;
	/**
	 * Static, so shared by every instance; createFragment sets it to true once the tabs are built.
	 */
	public static boolean isInitSuccess = true;
	private static final int CATEGORY_NUM = 3;
	private ProgressDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A host that is not a MainActivity fails here, at creation, with the host's class
			// name in the message.
			activity = (MainActivity) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().getClass()
					.getSimpleName() + " 不是BaseActivity");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view and its network load are made once per instance; later calls return the same
		// view, so the tabs are not fetched again.
		if (rootView == null) {
			rootView = activity.makeView(R.layout.fragment_info);
			setListener();
		}
		// A view can have only one parent, and adding one that still has a parent throws, so the
		// reused view is detached from its old container first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initData() {
		http = new HttpUtils();
		if (AppUtils.checkNet(activity)) {
			getTabInfo();
		} else {
			new CreateViewFragmentTask(activity, tabStrip, adapter, infoPager)
					.execute(CATEGORY_NUM);
		}
	}

	public void getTabInfo() {
		final List<NewsSubTab> tabs = new ArrayList<NewsSubTab>();
		http.send(HttpRequest.HttpMethod.GET, getInitTabUrl(),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						new CreateViewFragmentTask(activity, tabStrip, adapter,
								infoPager).execute(CATEGORY_NUM);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							tabs.addAll(ServerData2ClientData
									.jsonArraySubTabNews(obj));
							// An empty tab list builds nothing and does not fall back to the
							// offline task, so the strip stays as it was.
							if (!Utils.isEmpty(tabs)) {
								createFragment(tabs);
								new SaveTabTask(activity, CATEGORY_NUM)
										.execute(tabs);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A parse error takes the failure path so the offline task builds the
							// tabs; the dialog is already gone, and dismissDialog ignores one that
							// is not showing.
							onFailure(null, e.getMessage());
						}
					}
				});
	}

	/**
	 * Each tab becomes a GridFragment already holding that tab's first page, so its grid has items
	 * as soon as it is bound.
	 */
	private void createFragment(List<NewsSubTab> tabs) {
		List<FragmentVo> listFrag = new ArrayList<FragmentVo>();

		for (int i = 0; i < tabs.size(); i++) {
			FragmentVo vo = new FragmentVo();
			vo.setTitle(tabs.get(i).getSubTab().getTitle());
			int catId = tabs.get(i).getSubTab().getCatid();
			List<News> tabNews = tabs.get(i).getNewsList();
			new SaveNewsTask(activity).execute(tabNews); // 保存该标签的新闻
			GridFragment temp = new GridFragment();
			temp.setCatId(catId);
			// setHostActivity must run before addFirstPageData, which needs an activity to build
			// the adapter before the fragment is attached.
			temp.setHostActivity(activity);
			temp.addFirstPageData(tabNews);
			vo.setFrag(temp);
			listFrag.add(vo);
		} // end for
		// Pages are added before setViewPager so the strip reads the new titles and count from the
		// adapter.
		adapter.addFragments(listFrag);
		tabStrip.setViewPager(infoPager);
		isInitSuccess = true;
		tabStrip.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStart() {
		// Null until onCreateView has built the view; after that the pages are refreshed each time
		// the fragment starts.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onStart();
	}

	protected void setListener() {

		infoPager = (ViewPager) rootView
				.findViewById(R.id.fragment_info_viewpager);
		tabStrip = (PagerSlidingTabStrip) rootView
				.findViewById(R.id.fragment_info_tab);
		tabStrip.setBackgroundColor(getResources().getColor(
				R.color.tab_bg_color));
		tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
		tabStrip.setTextSize(34);
		adapter = new NewsFragmentPagerAdapter(getChildFragmentManager(),
				new ArrayList<FragmentVo>());

		infoPager.setAdapter(adapter);
		// Runs last, after pager, strip and adapter exist, because both load paths hand them to a
		// task or to createFragment.
		initData();
	}

	private String getInitTabUrl() {
		return "http://news.newsapp.example/index.php?m=content&c=mobile&a=get_pic&act=flash_news&huaxiwin=huaxiwin&client_version=2.3";
	}

	public void showDialog() {
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(activity);
		}
		loadingDialog.setMessage("加载中...");
		loadingDialog.show();
	}

	public void dismissDialog() {
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		}
	}

	public void toast(Object obj) {
		toast(obj, Toast.LENGTH_SHORT);
	}

	private void toast(Object obj, int dur) {
		// A null message still shows a fallback toast instead of failing on toString.
		if (obj != null)
			Toast.makeText(activity, obj.toString(), dur).show();
		else {
			Toast.makeText(activity, "提示内容为空", dur).show();
		}
	}

}
