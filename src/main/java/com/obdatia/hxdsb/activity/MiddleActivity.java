/*
 * Acts as a pass-through screen. It reads catid, id and is_img from the starting intent, fetches
 * that article's detail, opens the matching screen and then finishes. If atype equals the fixed
 * topic label and a topic id is present, SpecialNewsActivity opens. Otherwise the News goes to
 * PicNewsDetail or NewsDetail with the tag "Notify". A network failure or a parse failure sends
 * the user to MainActivity instead, and pressing back also opens MainActivity.
 */
package com.obdatia.hxdsb.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MiddleActivity extends BaseActivity {

	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		title = (TextView) findViewById(R.id.about_title);

		// Missing extras default to 0 and false, and the request is still sent with those values.
		long catid = getIntent().getLongExtra("catid", 0);
		long id = getIntent().getLongExtra("id", 0);
		boolean isImg = getIntent().getBooleanExtra("is_img", false);

		getPicNewsDetail(catid, id, isImg);
	}

	private void getPicNewsDetail(final long catId, final long id,
			final boolean isImage) {
		HttpUtils http = new HttpUtils();
		// Both builders produce the same URL, so is_img only changes which detail screen opens.
		String url = isImage ? getPicDetailUrl(id, catId) : getNewsDetailUrl(
				id, catId);
		dismissDialog();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissDialog();
				title.setText("加载新闻失败");
				// On failure the title text is set, MainActivity is opened and this screen
				// finishes.
				skip(MainActivity.class);
				finish();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissDialog();
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					News news = ServerData2ClientData.jsonObject2News(obj);
					if ("专题".equals(news.getAtype())&& !Utils.isEmpty(news.getTopicid()))
						activity.skip(SpecialNewsActivity.class,news.getTopicid() + "",news.getCatid());
					else {
						if (isImage) 
							skip(PicNewsDetail.class, news, "Notify");
						else 
							skip(NewsDetail.class, news, "Notify");
					}
				} catch (JSONException e) {
					skip(MainActivity.class);
				}
				// Runs after each success path, including the JSON fallback, so this screen closes
				// whichever target was opened.
				finish();
			}
		});
	}

	private String getNewsDetailUrl(long articleId, long catId) {
		return "http://news.sample-portal.example/index.php?m=content&c=mobile&a=get_news_detail&id="
				+ articleId + "&catid=" + catId + "&huaxiwin=huaxiwin&client_version=2.3";
	}

	public String getPicDetailUrl(long id, long catId) {
		return "http://news.sample-portal.example/index.php?m=content&c=mobile&a=get_news_detail&id="
				+ id + "&catid=" + catId + "&huaxiwin=huaxiwin&client_version=2.3";
	}

	@Override
	public int layoutId() {
		return R.layout.activity_middle;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed finishes this screen, and MainActivity is then opened in its place.
		skip(MainActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
