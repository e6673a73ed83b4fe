/*
 * Shows a list of news near the device's location, filtered by a search radius and sorted by time
 * or by distance. Setup starts a location request, and each location fix (or a fallback to fixed
 * coordinates) triggers a full reload through loadDataByCondionChanged. The three filter buttons
 * share one dropdown popup: a picked item's title is written onto its button, and getCondition
 * later reads those button texts back to build the sort code and radius for every request.
 * Pull-to-refresh reloads page 1, reaching the last row fetches the next page, and first-page
 * results go to SaveLatelyAroundNewsTask, while a failed reload falls back to rows read from the
 * local database. A second popup lets the user relocate or pick an address on another screen, and
 * the returned coordinates replace the current ones and reload the list.
 */
package com.obdatia.hxdsb.fragment.around;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.activity.AddressListActivity;
import com.obdatia.hxdsb.activity.NewsDetail;
import com.obdatia.hxdsb.adapter.AroundAdapter;
import com.obdatia.hxdsb.adapter.AroundPopupAdapter;
import com.obdatia.hxdsb.fragment.BaseFragment;
import com.obdatia.hxdsb.task.SaveLatelyAroundNewsTask;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.AroundNews;
import com.obdatia.hxdsb.vo.LeftListVo;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AroundFragment extends BaseFragment{
	@ViewInject(R.id.news_list) private PullToRefreshListView list ;
	@ViewInject(R.id.fragment_around_distance) private Button distanceBtn ;
	@ViewInject(R.id.fragment_around_news) private Button newsBtn ;
	@ViewInject(R.id.fragment_around_time) private Button timeBtn ;
	@ViewInject(R.id.loc_bar) private RelativeLayout btnLocUp ; // 默认的地址栏
	@ViewInject(R.id.current_addr) TextView tvCurrentAddr; // 当前的地址
	private TextView barAddr; // 弹出地址
	private PopupWindow addressPopup; // 地址管理弹窗
	private PopupWindow popup ;
	private AroundPopupAdapter popupAdapter ;
	private ListView popupList ;
	private AroundAdapter adapter ;
	private View lv_footer  ;
	private LinearLayout get_more_layout ;
	private TextView tv_foot_more ;
	/**
	 * Indexes of the last picked row in each filter popup, passed to getPopupItems so that row is
	 * marked; 0 marks the first row.
	 */
	private int lastSelectedDistance = 0 ;
	private int lastSelectedNews = 0 ; 
	private int lastSelectedSort = 0 ;
	/**
	 * Page number of the last loaded page; loadMore asks for currentPage + 1 and advances only
	 * when rows come back, and both reload paths reset it to 1.
	 */
	private int currentPage = 1 ;
	/**
	 * Values are 0 for distance, 1 for news and 2 for sort; the shared popup's item click reads it
	 * to choose which button text and selection index to update.
	 */
	private int popupType = 0 ; // 根据该变量确定哪一个条件改变了
	public LocationClient mLocationClient = null ;
	/**
	 * Set to false only when a condition reload fails and the local cache is empty as well; read
	 * through isInitSuccess().
	 */
	private boolean isInitSuccess = true ;
	public BDLocationListener myListener = new MyLocationListener() ;
	/**
	 * Coordinates come from the location listener or from the address screen's result and are sent
	 * with every request by getUrl; until then they hold the default 0.0.
	 */
	private double latitude ;  
	private double longtitude ;
	private String currentAddr ;
	
	@Override
	protected int setLayoutResID() {
		return R.layout.fragment_around;
	}

	@Override
	protected void setListener() {
		// Flag 0 creates and configures a new location client; the data load starts from the
		// location callback, not from this method.
		startLoaction(0);
		adapter = new AroundAdapter(new ArrayList<News>(), activity, R.layout.item_headline_child);
		lv_footer = activity.makeView(R.layout.listview_footer);
		get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
		tv_foot_more =  (TextView) lv_footer.findViewById(R.id.listview_foot_more);
		// The footer stays in the list but is hidden until loadMore shows it; its text also serves
		// as loadMore's state flag.
		list.getRefreshableView().addFooterView(lv_footer);
		get_more_layout.setVisibility(View.GONE);
		// 设置刷新
		list.setAdapter(adapter);
		list.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime( activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Index 0 of getCondition is the sort code and index 1 is the radius as a string,
				// which is parsed back to an int here.
				loadLately( getCondition()[0] , Integer.parseInt(getCondition()[1]));
			}
		});
		list.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				loadMore( getCondition()[0],Integer.parseInt(getCondition()[1]));
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positon,long id) {
				// Goes through parent.getAdapter() because the list view wraps the adapter once a
				// footer is added; the footer row yields a null item, so the null check skips taps
				// on it.
				News news = (News)parent.getAdapter().getItem(positon);
				if (news != null) {
					Intent intent = new Intent(activity, NewsDetail.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("0", news);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				}
			}
		});
		
		distanceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dismiss listener is replaced each time, so after the popup closes the arrow
				// is restored on whichever button opened it last.
				showPopupwindow(0 , lastSelectedDistance);
				popup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						distanceBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.around_down), null);
					}
				});
				distanceBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.around_up), null);
				// popupType is only read later, when an item in the popup is tapped, so setting it
				// after the popup is shown is enough.
				popupType = 0 ;
			}
		});
		
		newsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupwindow(1 , lastSelectedNews);
				popup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						newsBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.around_down), null);
					}
				});
				newsBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.around_up), null);
				popupType = 1 ;
			}
		});
		
		timeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupwindow(2 ,lastSelectedSort);
				popup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						timeBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.around_down), null);
					}
				});
				timeBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,getResources().getDrawable(R.drawable.around_up), null);
				popupType = 2 ;
			}
		});

		btnLocUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});
	}
	/**
	 * A fromFlag of 0 builds a new client and configures it; any other value (the relocate button
	 * passes 1) reuses the existing client, starting it if it is stopped and requesting a fresh
	 * fix.
	 */
	public void startLoaction(int fromFlag) {
		showDialog();
		if (fromFlag == 0) {
			mLocationClient = new LocationClient(activity.getApplicationContext());
			mLocationClient.registerLocationListener(myListener);
			
			LocationClientOption option = new LocationClientOption();
			
			option.setLocationMode(LocationMode.Hight_Accuracy);  
			option.setOpenGps(true); 
			option.setCoorType("bd09ll");
			// Address lookup is requested so that getAddrStr in the listener returns a text
			// address for the address bar.
			option.setIsNeedAddress(true);
			option.disableCache(true); 
			option.setPriority(2);

			mLocationClient.setLocOption(option);
		} 
		if (!mLocationClient.isStarted() && mLocationClient != null) {
			mLocationClient.start();
		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Stops the client when detached so that no more fixes are delivered to this fragment.
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
		mLocationClient = null;
	}
	/**
	 * 
	 * @param type : 0:距离 1:新闻 2:排序
	 * @param lastSelected : 上次选中的位置
	 * @return 弹窗是否未显示
	 */
	private boolean showPopupwindow(final int type , int lastSelected) {
		// A view is inflated on every call but used only when the popup is first built; later
		// calls keep the first content view and only reload the adapter's items.
		View view = activity.makeView(R.layout.fragment_around_popup);
		if (popup == null) {
			popup = new PopupWindow(view , AppUtils.getWidth(activity), LayoutParams.WRAP_CONTENT);
			popupAdapter = new AroundPopupAdapter(getPopupItems(type ,lastSelected), activity , R.layout.item_around_popup);
			popupList = (ListView)view.findViewById(R.id.fragment_arount_popup);
			popupList.setAdapter(popupAdapter);
			popupList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					LeftListVo vo = popupAdapter.getItem(position);
					if(popupType == 0){
						lastSelectedDistance= position;
						distanceBtn.setText(vo.getTitle()) ;
					}else if(popupType==1){
						lastSelectedNews = position ;
						newsBtn.setText(vo.getTitle());
					}else{
						lastSelectedSort = position ;
						timeBtn.setText(vo.getTitle());
					} 
					popup.dismiss() ; 
					loadDataByCondionChanged(getCondition()[0],Integer.parseInt(getCondition()[1]));
				}
			});
			popup.setFocusable(true);
			popup.setOutsideTouchable(true);
			// A background drawable is set along with outside-touch, so taps outside the popup
			// dismiss it.
			popup.setBackgroundDrawable(new BitmapDrawable());
		} else {
			popupAdapter.reload(getPopupItems(type , lastSelected));
		}
		// All three filter popups are anchored below the distance button.
		popup.showAsDropDown(distanceBtn);
		// The result is true when the popup is not showing after the show call; the callers in
		// this class ignore it.
		return !popup.isShowing();
	}
	/**
	 * Builds the popup rows for one filter; resId 1 marks the selected row and 0 marks the others.
	 * For example, type 0 with lastSelected 2 marks "2000 M", and any value above 2 marks "5000
	 * M"; for type 2, 0 marks the time row and any other value marks the distance row.
	 */
	private List<LeftListVo> getPopupItems(int type , int lastSelected){
		List<LeftListVo> temp = new ArrayList<LeftListVo>();
		if(type ==0){
			LeftListVo vo1 = new LeftListVo();
			vo1.setTitle("500 M");
			
			LeftListVo vo2 = new LeftListVo();
			vo2.setTitle("1000 M");
			
			LeftListVo vo3 = new LeftListVo();
			vo3.setTitle("2000 M");
			
			LeftListVo vo4 = new LeftListVo();
			vo4.setTitle("5000 M");
			if(lastSelected == 0){
				vo1.setResId(1);
				vo2.setResId(0);
				vo3.setResId(0);
				vo4.setResId(0);
			}else if(lastSelected == 1){
				vo1.setResId(0);
				vo2.setResId(1);
				vo3.setResId(0);
				vo4.setResId(0);
			}else if(lastSelected == 2){
				vo1.setResId(0);
				vo2.setResId(0);
				vo3.setResId(1);
				vo4.setResId(0);
			}else{
				vo1.setResId(0);
				vo2.setResId(0);
				vo3.setResId(0);
				vo4.setResId(1);
			}
			temp.add(vo1);
			temp.add(vo2);
			temp.add(vo3);
			temp.add(vo4);
		}else if(type ==1){
			LeftListVo vo1 = new LeftListVo();
			vo1.setResId(1);
			vo1.setTitle("新闻");
			temp.add(vo1);
		}else{
			LeftListVo vo1 = new LeftListVo();
			vo1.setTitle("时间最近");
			
			LeftListVo vo2 = new LeftListVo();
			vo2.setTitle("距离最近");
			if(lastSelected==0){
				vo1.setResId(1);
				vo2.setResId(0);
			}else{
				vo1.setResId(0);
				vo2.setResId(1);
			}
			temp.add(vo1);
			temp.add(vo2);
		}
		return temp ;
	}
	protected void loadMore(String sort, int radius) {
		// While a page is loading, or after a short last page, the footer text blocks new
		// requests, so repeated last-item callbacks do not send duplicate fetches.
		if ("加载中..." .equals(tv_foot_more.getText().toString()) || "无更多数据".equals(tv_foot_more.getText().toString())) {
			get_more_layout.setClickable(false);
			return ;
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, getUrl(1, currentPage+1,sort , radius), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				tv_foot_more.setText("加载中...");
				get_more_layout.setClickable(false);
				get_more_layout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				get_more_layout.setClickable(true);
				tv_foot_more.setText("加载失败,点击加载更多");
				get_more_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadMore(getCondition()[0],Integer.parseInt(getCondition()[1]));
					}
				});
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject obj ;
				try {
					obj = new JSONObject(responseInfo.result);
					ArrayList<News> results = ServerData2ClientData.getNearlyNewsListFromJSONObject(obj);
					// A page of fewer than 20 rows is treated as the last one; the footer stays
					// visible with its no-more text until loadDataByCondionChanged clears it.
					if (Utils.isEmpty(results) || results.size() < 20) {
						tv_foot_more.setText("无更多数据");
					} else {
						get_more_layout.setVisibility(View.GONE);
						tv_foot_more.setText("");
					}
					if (!Utils.isEmpty(results)) {
						adapter.addItems(results);
						// The page number advances only when rows arrived, so an empty page is
						// requested again on the next attempt.
						currentPage ++ ;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error goes through the same path as a network failure, with a null
					// error, and shows the tap-to-retry footer.
					onFailure(null, e.getMessage());
				}
			}
		});
	}
	/**
	 * Pull-to-refresh: fetches page 1 and replaces the rows only when the response has items; an
	 * empty or unparsable response keeps the current rows.
	 */
	private void loadLately( String sort, int radius) {
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, getUrl(1, 1 ,sort, radius), new RequestCallBack<String>() {
			@Override
			public void onStart() {}
			@Override
			public void onFailure(HttpException error, String msg) {
				// The refresh spinner is ended on both success and failure.
				list.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				list.onRefreshComplete();
				JSONObject obj ;
				try {
					obj = new JSONObject(responseInfo.result);
					ArrayList<News> results = ServerData2ClientData.getNearlyNewsListFromJSONObject(obj);
					if (!Utils.isEmpty(results)) {
						List<AroundNews> loacalNews = new ArrayList<AroundNews>();
						adapter.removeAll();
						for(News re : results){
							AroundNews around = AroundNews.ParseNews(re);
							loacalNews.add(around);
						}
						adapter.addItems(results,0);
						currentPage = 1 ;
						// The batch is saved with the first row's catid; get(0) is reached only
						// when the list is not empty.
						new SaveLatelyAroundNewsTask(activity,loacalNews.get(0).getCatid() ).execute(loacalNews);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Resets the footer text so that loadMore's state check passes again under the new conditions,
	 * then fetches page 1.
	 */
	private void loadDataByCondionChanged( String sort, final int radius ) {
		get_more_layout.setVisibility(View.GONE);
		tv_foot_more.setText("");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, getUrl(1, 1 , sort, radius), new RequestCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				// On failure, cached rows replace the list; only when the cache is empty is the
				// failure flagged and shown to the user.
				List<News> localNews = getLocalAroundNews();
				if(Utils.isEmpty(localNews)){
					isInitSuccess = false ;
					toast("获取新闻失败,请稍后重试");
				}else{
					isInitSuccess = true ;
					adapter.removeAll();
					adapter.addItems(localNews);
				}
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The page is reset before parsing, so it is 1 even when the response cannot be
				// parsed and the failure path runs.
				currentPage = 1 ;
				dismissDialog();
				isInitSuccess = true ;
				JSONObject obj ;
				try {
					obj = new JSONObject(responseInfo.result);
					ArrayList<News> results = ServerData2ClientData.getNearlyNewsListFromJSONObject(obj);
					if (!Utils.isEmpty(results)) {
						List<AroundNews> loacalNews = new ArrayList<AroundNews>();
						adapter.removeAll();
						adapter.addItems(results);
						currentPage = 1 ;
						for(News re : results){
							AroundNews around = AroundNews.ParseNews(re);
							loacalNews.add(around);
						}
						new SaveLatelyAroundNewsTask(activity,loacalNews.get(0).getCatid()).execute(loacalNews);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(null, e.getMessage());
				}
			}
		});
	}
	/**
	 * 
	 * @param category : 新闻类型: 目前 1: 新闻
	 * @param currentPage : 页码
	 * @param sort : 排序规则 现在支持
	 *  t：时间最近的消息 
	 *   d：离你最近的消息
	 * @param radius: 搜索范围 米
	 * @return URL
	 */
	private String getUrl(int category , int currentPage , String sort , int radius) {
		// Builds the query from category, page, sort code, radius and the current coordinates; the
		// doubles are appended in Java's default string form.
		return "http://news.example/index.php?m=content&c=mobile&a=get_nearly_news" +
				"&latlgtCtg=b&Category=" + category + 
				"&currentPage=" + currentPage + 
				"&Sort=" + sort +
				"&lng=" + longtitude +
				"&lat=" + latitude  +
				"&radius=" + radius ;
	}
	/**
	 * @return
	 * 0: sort
	 * 1: radius
	 */
	private String[] getCondition(){
		// Reads back the button labels that the popup's item click set. For example, a time button
		// showing "距离最近" gives "d" and any other text, including the layout's initial text, gives
		// "t"; "1000 M" gives 1000 and any label that does not match gives 5000.
		String sort = timeBtn.getText().toString() ; 
		String radius = distanceBtn.getText().toString();
		if("距离最近".equals(sort)){
			sort = "d" ;
		}else{
			sort = "t" ;
		}
		int distance ;
		if(radius.endsWith("500 M")){
			distance = 500 ;
		}else if(radius.endsWith("1000 M")){
			distance = 1000 ;
		}else if(radius.endsWith("2000 M")){
			distance  = 2000 ;
		}else{
			distance = 5000 ;
		}
		return new String[]{sort,distance+""};
	}
	
	/**
	 * 接收定位结果
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// With no location there is no data load; only the dialog is dismissed and a message
			// shown.
			if (location == null) {
				dismissDialog();
				toast("定位失败");
				return;
			}
			latitude = location.getLatitude();
			longtitude = location.getLongitude() ;
			currentAddr = location.getAddrStr() ;
			// Double.MIN_VALUE in either coordinate is treated as no fix; fixed coordinates and a
			// fixed address are used instead and the load still runs.
			if (latitude== Double.MIN_VALUE || longtitude ==Double.MIN_VALUE) {
				toast("定位失败,设置当前位置为成都");
				latitude = 30.663227 ; 
				longtitude = 104.072618 ;
				currentAddr = "四川成都";
				tvCurrentAddr.setText(currentAddr);
				if (null != barAddr) {
					barAddr.setText(currentAddr);
				}
			} else {
				tvCurrentAddr.setText(currentAddr);
				if (null != barAddr) {
					barAddr.setText(currentAddr);
				}
			}
			// Every fix, including one from the relocate button, reloads page 1 with the current
			// conditions.
			loadDataByCondionChanged( getCondition()[0],Integer.parseInt(getCondition()[1]) );
		}
		@Override
		public void onReceivePoi(BDLocation poiLocation) {}
	}
	/**
	 * Builds the address popup once and reuses it; barAddr is assigned here, so it stays null
	 * until the popup is first opened, which is why the listener checks it.
	 */
	public void showPopupWindow() {
		// 添加显示搜索地址
		int width = AppUtils.getWidth(activity);
		int height = AppUtils.dip2px(activity, 234);
		if (addressPopup == null) {
			View layout = activity.makeView(R.layout.pop_loc);
			barAddr = (TextView) layout.findViewById(R.id.current_addr);
			barAddr.setText(currentAddr);
			final RelativeLayout btnLocDown = (RelativeLayout) layout.findViewById(R.id.loc_bar);
			final LinearLayout btnLocRefresh = (LinearLayout) layout.findViewById(R.id.btn_reloc);
			final LinearLayout btnAddrBook = (LinearLayout) layout.findViewById(R.id.btn_addr_book);
			btnLocDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnLocUp.setVisibility(View.VISIBLE);
					addressPopup.dismiss();
					tvCurrentAddr.setText(currentAddr);
					barAddr.setText(currentAddr);
				}
			});
			btnLocRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes 1 so the client created during setup is reused instead of being
					// rebuilt.
					startLoaction(1);
					btnLocUp.setVisibility(View.VISIBLE);
					addressPopup.dismiss();
				}
			});
			btnAddrBook.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnLocUp.setVisibility(View.VISIBLE);
					addressPopup.dismiss();
					Intent intent = new Intent(activity, AddressListActivity.class);
					intent.putExtra("current_address", currentAddr);
					intent.putExtra("longtitude", longtitude);
					intent.putExtra("latitude", latitude);
					// The returned coordinates are handled in onActivityResult, which checks only
					// the result code, not this request code.
					startActivityForResult(intent, 10001 );
				}
			});
			addressPopup = new PopupWindow(layout, width, height, true);
			addressPopup.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable(0x7DC0C0C0);
			addressPopup.setBackgroundDrawable(dw);
			addressPopup.setFocusable(true);
			addressPopup.setOutsideTouchable(false);
			addressPopup.setClippingEnabled(false);
		}
		tvCurrentAddr.setText(currentAddr);
		// The dismiss listener is set on every open, so the address bar becomes visible again
		// however the popup is closed.
		addressPopup.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				btnLocUp.setVisibility(View.VISIBLE);
			}
		});
		addressPopup.showAtLocation((View) activity.findViewById(R.id.around_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	public boolean isInitSuccess() {
		return isInitSuccess;
	}
	public void setInitSuccess(boolean isInitSuccess) {
		this.isInitSuccess = isInitSuccess;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 9527 is acted on; missing coordinate extras default to 0.0.
		if (9527 == resultCode) {
			latitude = data.getDoubleExtra("latitude", 0.0);
			longtitude = data.getDoubleExtra("longtitude", 0.0);
			currentAddr = data.getStringExtra("str_addr");
			tvCurrentAddr.setText(currentAddr);
			barAddr.setText(currentAddr);
			loadDataByCondionChanged( getCondition()[0],Integer.parseInt(getCondition()[1]) );
		}
	}
	/**
	 * Reads every AroundNews row from the hxdsb.db file and converts each one to News; a database
	 * error or an empty table yields an empty list, which the caller treats as no cache.
	 */
	private List<News> getLocalAroundNews(){
		List<News> list = new ArrayList<News>();
		DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity) , "hxdsb.db") ;
		try {
			List<AroundNews> locals = dbUtil.findAll(AroundNews.class);
			if(!Utils.isEmpty(locals)){
				for(int j = 0 ; j < locals.size() ; j++){
					AroundNews  t  = locals.get(j);
					News re = News.parse(t) ;
					list.add(re);
				}
				return list ;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return list ;
	}
}
