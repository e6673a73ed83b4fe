/*
 * Shows one category's picture news in a pull-to-refresh grid and pages through it from the
 * server. The adapter can exist before the view does: addFirstPageData builds and fills it using
 * the activity from setHostActivity, or onAttach builds an empty one, and setListener later binds
 * it to the grid. Pulling down calls loadLately, which replaces the grid with page 1, and reaching
 * the last item calls loadMore, which appends page lastPage + 1. Both requests use the category
 * set through setCatId and parse responses through ServerData2ClientData.
 */
package com.obdatia.hxdsb.fragment.view;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.GridViewAdapter;
import com.obdatia.hxdsb.fragment.BaseFragment;
import com.obdatia.hxdsb.task.SaveLatelyNewsTask;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GridFragment extends BaseFragment {
	private PullToRefreshGridView listView;
	private LinearLayout bar;
	private ImageView image;
	private GridView mGridView;
	private GridViewAdapter gridAdapter;
	/**
	 * Highest page already in the grid; loadMore asks for the one after it and loadLately resets
	 * it to 1.
	 */
	private int lastPage = 1;
	private int catId;
	private HttpUtils http = null;
	private Activity hostActivity;
	
	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_view;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Skipped when addFirstPageData has already built and filled the adapter, so the seeded
		// first page is kept.
		if (gridAdapter == null)
			gridAdapter = new GridViewAdapter(new ArrayList<News>(), activity, R.layout.item_grid_pic);
	}

	void initWidget() {
		listView = (PullToRefreshGridView) rootView
				.findViewById(R.id.pull_refresh_grid);
		mGridView = listView.getRefreshableView();
		
		bar = (LinearLayout) rootView.findViewById(R.id.progress_bar);
		image = (ImageView) rootView.findViewById(R.id.image);
	}

	@Override
	protected void setListener() {
		initWidget();
		http = new HttpUtils();
		// Cached GET responses expire at once, so each refresh or page request goes to the server
		// instead of reusing an earlier answer.
		http.configCurrentHttpCacheExpiry(0);
		
		mGridView.setAdapter(gridAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(final PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(activity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadLately();
			}
		});

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				loadMore();

			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				News item = gridAdapter.getItem(position);
				Utils.getPicDetail(activity, item);
			}

		});

	}

	protected void loadMore() {
		// The loading bar shows while a page is on its way; no second request for it.
		if (bar.getVisibility() == View.VISIBLE)
			return;
		// Asks for lastPage + 1; with lastPage 3 it requests page 4, and lastPage becomes 4 only
		// if that page comes back with items.
		http.send(HttpRequest.HttpMethod.GET, getUrl(lastPage + 1, getCatId()),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						// The loading background is set here so the AnimationDrawable exists
						// before it is cast and started; the other callbacks cast the same
						// background to stop it.
						image.setBackgroundResource(R.drawable.loading);
						AnimationDrawable animationDrawable = (AnimationDrawable) image
								.getBackground();
						animationDrawable.start();
						// A visible bar is what the check at the top of loadMore uses to block a
						// second request until this one ends.
						bar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						AnimationDrawable animationDrawable = (AnimationDrawable) image
								.getBackground();
						animationDrawable.stop();
						// lastPage is left alone, so the next scroll to the end asks for the same
						// page again.
						bar.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							ArrayList<News> mList = ServerData2ClientData
									.getNewsListFromJSONObject(obj);
							if (!Utils.isEmpty(mList)) {
								gridAdapter.addItems(mList);
								lastPage ++;
							} else {
								// An empty page leaves lastPage unchanged and only shows a short
								// message.
								toast("无更多数据");
							}
						} catch (JSONException jex) {
							jex.printStackTrace();
						}
						// Runs after a good parse and after a caught JSONException alike, so the
						// bar is hidden and later loads are not blocked.
						AnimationDrawable animationDrawable = (AnimationDrawable) image
								.getBackground();
						animationDrawable.stop();
						bar.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Fetches page 1 for the category and, when it has items, replaces everything in the grid with
	 * it.
	 */
	private void loadLately() {
		http.send(HttpRequest.HttpMethod.GET, getUrl(1, getCatId()),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Ends the pull-to-refresh spinner; the grid keeps its current items.
						listView.onRefreshComplete();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The spinner is stopped before parsing so a JSON error cannot leave it
						// running.
						listView.onRefreshComplete();
						try {
							JSONObject obj = new JSONObject(
									responseInfo.result);
							ArrayList<News> mList = ServerData2ClientData
									.getNewsListFromJSONObject(obj);
							if (!Utils.isEmpty(mList)) {
								// Resetting to 1 lines paging up with the fresh first page, so the
								// next loadMore asks for page 2.
								lastPage = 1;
								gridAdapter.removeAll();
								gridAdapter.addItems(mList, 0);
								// Saves the new first page under the category id of its first
								// item; only reached for a non-empty list, so get(0) has an
								// element.
								new SaveLatelyNewsTask(activity, mList.get(0).getCatid()).execute(mList);
							}
						} catch (JSONException jex) {
							jex.printStackTrace();
						} 
					}
				});
	}

	/**
	 * Builds the list request from a page number, counted from 1, and a category id, both appended
	 * as query parameters.
	 */
	public String getUrl(int pageNum, int catId) {
		return "http://news.newsapp.example/index.php?m=content&c=mobile&a=get_more_news&act=media_news&page="
				+ pageNum
				+ "&catid="
				+ catId
				+ "&huaxiwin=huaxiwin&client_version=2.3";
	}
	
	/**
	 * Can be called before onAttach, when no adapter exists yet; it then uses the activity from
	 * setHostActivity, so setHostActivity must come first.
	 */
	public void addFirstPageData(List<News> firstPageData) {
		if (gridAdapter == null) {
			gridAdapter = new GridViewAdapter(new ArrayList<News>(), getHostActivity(), R.layout.item_grid_pic);
			gridAdapter.addItems(firstPageData);
		} else {
			gridAdapter.addItems(firstPageData);
		}
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public Activity getHostActivity() {
		return hostActivity;
	}

	public void setHostActivity(Activity hostActivity) {
		this.hostActivity = hostActivity;
	}
	
}
