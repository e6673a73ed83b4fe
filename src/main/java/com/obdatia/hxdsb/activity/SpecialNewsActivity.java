/*
 * Shows one topic's news list below a header that holds the topic's banner and description, all
 * read from a single HTTP GET keyed by the topic id from the intent extras. onCreate wires up the
 * list, the header and the listeners, shows a progress dialog and starts the first load.
 * Pull-to-refresh repeats the same load. The response callback turns each topic entry into a News
 * for the NewsAdapter and fills the header. It ends the refresh animation and closes the dialog on
 * both success and failure.
 */
package com.obdatia.hxdsb.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.NewsAdapter;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.SpecialNews;
import com.obdatia.hxdsb.vo.SpecialNewsInfo;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SpecialNewsActivity extends BaseActivity {

	@ViewInject(R.id.news_list)
	private PullToRefreshListView news_list;

	private NewsAdapter adapter;

	/**
	 * Holds the entries from the last response that parsed; each successful response replaces it.
	 */
	private List<SpecialNews> data = null;
	private String topicId;

	private ImageView special_image;

	private TextView special_title;

	private View headerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras must be present, because bundle is dereferenced below without a null check; key
		// "0" carries the topic id.
		Bundle bundle = getIntent().getExtras();
		// Must run before news_list is first used, since the injection fills it from its
		// @ViewInject annotation.
		ViewUtils.inject(activity);
		TextView title = (TextView) findViewById(R.id.bar_settings_title);
		title.setText("专题");

		topicId = bundle.getString("0");
		// Starts empty; rows arrive only through loadNews.
		adapter = new NewsAdapter(new ArrayList<News>(), this, R.layout.item_news);
		news_list.getRefreshableView().setAdapter(adapter);
		headerView = makeView(R.layout.special_news_header);
		special_image = (ImageView) headerView.findViewById(R.id.special_image);
		special_title = (TextView) headerView.findViewById(R.id.special_title);
		news_list.getRefreshableView().addHeaderView(headerView);
		news_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The last-updated label shows the refresh moment as an abbreviated date and time.
				String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				loadNews(topicId);
			}
		});
		news_list.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The list's adapter wraps the header, so position 0 is the header row; clicks on
				// the last position are ignored.
				if (position == parent.getAdapter().getCount() - 1) {
					return;
				}
				// For the header row the wrapping adapter returns a null item, and the null check
				// below skips it.
				News news = (News) parent.getAdapter().getItem(position);
				if (news != null) {
					Utils.skipNewsDetailAct(news, view, SpecialNewsActivity.this);
				}
			}
		});
		showDialog();
		loadNews(topicId);
	}

	@OnClick(R.id.back)
	void back(View v) {
		finish();
	}

	private void loadNews(String topicId) {
		HttpUtils http = new HttpUtils();
		// An expiry of 0 sends every load, including a refresh, to the network instead of
		// answering from the HTTP cache.
		http.configCurrentHttpCacheExpiry(0);
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("http://news.portal.example/index.php?m=special&c=index&a=topic").append("&id=").append(topicId).append("&huaxiwin=huaxiwin");
		http.send(HttpRequest.HttpMethod.GET, stringBuffer.toString(), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				dismissDialog();
				toast("获取专题信息失败");
				news_list.onRefreshComplete();
			}

			@Override
			public void onSuccess(final ResponseInfo<String> resp) {
				try {
					final JSONObject obj = new JSONObject(resp.result);
					// The refresh ends before parsing, and the catch ends it again if the
					// JSONObject constructor throws.
					news_list.onRefreshComplete();
					data = ServerData2ClientData.getSpecialNewsFromJson(obj);
					if (!Utils.isEmpty(data)) {
						List<News> toNewsList = new ArrayList<News>();
						// Ids and category ids arrive as text and go through Long.parseLong, so a
						// non-numeric value throws into the catch before the adapter is touched,
						// and the old rows stay.
						for (int i = 0; i <data.size() ; i++) {
							News news = new News();
							news.setThumb(data.get(i).getThumb());
							news.setId(Long.parseLong(data.get(i).getId()));
							news.setTitle(data.get(i).getTitle());
							news.setDescription(data.get(i).getDescription());
							news.setCatid(Long.parseLong(data.get(i).getCatId()));
							news.setAtype(data.get(i).getAtype());
							news.setIslink(data.get(i).getIslink());
							news.setUrl(data.get(i).getUrl());
							toNewsList.add(news);
						}
						// Old rows are removed only after the whole list has converted; an empty
						// response skips this block and keeps what is shown.
						if (!Utils.isEmpty(toNewsList)) {
							adapter.removeAll();
						}
						adapter.addItems(toNewsList);
					}
					// Header data is read from the same JSON object even when the news list was
					// empty.
					SpecialNewsInfo info = ServerData2ClientData.getSpecialInfoFormJson(obj);
					special_title.setText(info.getDescription());
					BitmapDisplayConfig config = new BitmapDisplayConfig();
					// RGB_565 uses 2 bytes per pixel instead of 4, and the size cap keeps the
					// banner decode within the screen dimensions.
					config.setBitmapConfig(Bitmap.Config.RGB_565);
					config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(SpecialNewsActivity.this));
					config.setAutoRotation(true);
					BitmapUtils bitmapUtils = new BitmapUtils(SpecialNewsActivity.this, InitUtil.getImageCachePath(SpecialNewsActivity.this));
					bitmapUtils.configDefaultLoadingImage(R.drawable.grid_loading);
					bitmapUtils.configDefaultLoadFailedImage(R.drawable.grid_loading);
					bitmapUtils.configDiskCacheEnabled(true);
					bitmapUtils.display(special_image, info.getBanner(), config);
				}catch (Exception e){
					toast("获取专题信息失败");
					news_list.onRefreshComplete();
				}
				// Runs after the try/catch, so the dialog closes whether parsing succeeded or
				// failed.
				dismissDialog();
			}
		});
	}

	@Override
	public int layoutId() {
		return R.layout.activity_special_news;
	}
}
