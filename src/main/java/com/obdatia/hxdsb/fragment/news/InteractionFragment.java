/*
 * Abstract news list for one category, where subclasses supply the category id, the category name
 * and a cached first page. setListener builds the views, a no-cache HTTP client and the adapter,
 * then wires three actions: pull to refresh page 1, reach the last item to load the next page, and
 * tap to open a detail view. lastPage holds the highest page shown; a refresh replaces the items
 * and resets it to 1, while load-more appends and advances it. The footer text doubles as the
 * paging state that loadMore checks before sending a request.
 */
package com.obdatia.hxdsb.fragment.news;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.InteractionAdapter;
import com.obdatia.hxdsb.fragment.BaseFragment;
import com.obdatia.hxdsb.task.SaveLatelyNewsTask;
import com.obdatia.hxdsb.task.SaveNewsTask;
import com.obdatia.hxdsb.util.AppUtils;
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

public abstract class InteractionFragment extends BaseFragment{
	private InteractionAdapter newsAdapter;
	
	private PullToRefreshListView listView;
	private LinearLayout get_more_layout;
	private TextView tv_foot_more;
	private View lv_footer;
	/**
	 * Starts at 1 because page 1 comes from getFirstPageData, so the first load-more asks for page
	 * 2.
	 */
	private int lastPage = 1;
	
	private HttpUtils http = null;
	
	public abstract int catId();
	public abstract String catName();
	
	@Override
	protected int setLayoutResID() {
		return R.layout.grid_news;
	}

	void initWidget() {
		listView = (PullToRefreshListView) rootView.findViewById(R.id.news_list);
		
		lv_footer = activity.makeView(R.layout.listview_footer);
		get_more_layout = (LinearLayout) lv_footer
				.findViewById(R.id.get_moretweet_layout);
		tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		// The footer is added once and stays hidden until a load-more request starts.
		get_more_layout.setVisibility(View.GONE);
		
		listView.getRefreshableView().addFooterView(lv_footer);
	}
	
	@Override
	protected void setListener() {
		initWidget();
		
		http = new HttpUtils();
		// A zero cache expiry makes repeated page requests fetch fresh replies instead of cached
		// ones.
		http.configCurrentHttpCacheExpiry(0 * 1000);

		newsAdapter = new InteractionAdapter(new ArrayList<News>(), activity,R.layout.item_interaction);
		listView.setAdapter(newsAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without network the spinner stops at once. Otherwise it runs until a loadLately
				// callback calls onRefreshComplete.
				if(!AppUtils.checkNet(activity)){
					toast("请检查网络");
					listView.onRefreshComplete();
				} else {
					String label = DateUtils.formatDateTime(activity,
							System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME
									| DateUtils.FORMAT_SHOW_DATE
									| DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					loadLately();
				}
			}
		});
		
		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				loadMore();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item is taken from the adapter the list reports, so positions line up with
				// any header or footer rows. A null item is ignored.
				News news = (News)adapterView.getAdapter().getItem(position);
				if(news != null){
					news.setCatName(catName());
					Utils.skipNewsDetailAct(news, view, activity);
				}
			}
		});
		
		// Cached first-page items are shown before any network request.
		addFirstPageData(getFirstPageData());
	}
	
	//加载更多数据
	protected void loadMore() {
		// "加载中..." means a request is in flight and "无更多数据" means the end was reached, so scroll
		// events in either state send nothing. The failure text lets both scrolling and the footer
		// click retry.
		if("加载中...".equals(tv_foot_more.getText().toString()) || "无更多数据".equals(tv_foot_more.getText().toString())){
			get_more_layout.setClickable(false);
			return;
		}
		
		// page is captured when the request is sent, so onSuccess can tell whether lastPage
		// changed in the meantime.
		final int page = lastPage + 1;
		http.send(HttpRequest.HttpMethod.GET, getUrl(page,catId()),
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				tv_foot_more.setText("加载中...");
				get_more_layout.setClickable(false); // 设置列表底部视图不可单击
				get_more_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error,String msg) {
				get_more_layout.setClickable(true); // 设置列表底部视图可单击
				tv_foot_more.setText("加载失败,点击加载更多");
				get_more_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						loadMore();
					}
				});
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A refresh that came back first has replaced the list with page 1.
				if (page != lastPage + 1)
					return;
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					ArrayList<News> results = ServerData2ClientData
							.getNewsListFromJSONObject(obj);
					// Fewer than 19 items is taken as the last page. For example, 12 items set
					// "无更多数据" and block later loads, while 20 items hide the footer and clear the
					// text so the next scroll loads again.
					if(Utils.isEmpty(results) || results.size() < 19){
						tv_foot_more.setText("无更多数据");
					} else {
						get_more_layout.setVisibility(View.GONE);
						tv_foot_more.setText("");
					}
					if(!Utils.isEmpty(results)){
						newsAdapter.addItems(results);
						// lastPage advances only when items were added. An empty reply leaves it
						// unchanged, and the footer text then blocks further requests.
						lastPage=lastPage + 1;
					} else
						toast("无更多数据");
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error takes the failure path, so the footer offers a tap to retry.
					onFailure(null, e.getMessage());
				}
			}
		});
	}
	
	private void loadLately() {
		// Both the current and the default cache expiry are zeroed so a refresh always reaches the
		// server.
		http.configCurrentHttpCacheExpiry(0 * 1000);
		http.configDefaultHttpCacheExpiry(0 * 1000);
		http.send(HttpRequest.HttpMethod.GET, getUrl(1,catId()),
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}
					@Override
					public void onFailure(HttpException error, String arg1) {
						listView.onRefreshComplete();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						listView.onRefreshComplete();
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							ArrayList<News> results = ServerData2ClientData
									.getNewsListFromJSONObject(obj);
							// An empty or unparsable reply keeps the current list and lastPage.
							// The spinner was already stopped above.
							if (!Utils.isEmpty(results)) {
								newsAdapter.removeAll();
								newsAdapter.addItems(results,0);
								lastPage = 1;
								// Clearing the footer text lets loadMore run again after an
								// earlier end-of-data state.
								tv_foot_more.setText("");
								new SaveNewsTask(activity).execute(results);
								// The category passed here comes from the first result, not from
								// catId().
								new SaveLatelyNewsTask(activity,results.get(0).getCatid()).execute(results);
							}

						} catch (JSONException e) {
						}
					}
				});
	}

	public String getUrl(int pageNum,int catId) {
		// Only the page number and category vary; the other query parameters are fixed.
		String url = "http://news.portal.example/index.php?m=content&c=mobile&a=get_more_news&act=media_news&page="
				+ pageNum + "&catid=" + catId
				+ "&huaxiwin=huaxiwin&client_version=2.4&mv=20160711";
		return url;
	}
	
	private void addFirstPageData(List<News> firstPageData){
		// newsAdapter is null only before setListener has created it.
		if(newsAdapter != null){
			newsAdapter.addItems(firstPageData);
		}
	}
	
	public abstract List<News> getFirstPageData();
}
