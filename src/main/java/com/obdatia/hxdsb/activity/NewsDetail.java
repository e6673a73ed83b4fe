/*
 * Shows one article. onCreate marks the passed News as read in the preferences, fills the header
 * from it, and requests the full detail over HTTP. A successful response replaces news, shows the
 * paragraphs at the stored font size, saves them as Content rows, and updates the stored News, or
 * AroundNews when the item has a distance. A failed request, unparsable JSON or empty content
 * falls back to the paragraphs already in the database. A toast is shown when none are stored.
 */
package com.obdatia.hxdsb.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.constant.Const;
import com.obdatia.hxdsb.task.SaveNewsContentTask;
import com.obdatia.hxdsb.task.UpdateAroundNewsTask;
import com.obdatia.hxdsb.task.UpdateNewsTask;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.SpUtil;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.AroundNews;
import com.obdatia.hxdsb.vo.Content;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article: the News under "0" is marked read, its detail loaded and shown at the stored font
 * size, its paragraphs stored for reading offline. Opened from a notification ("Notify" under
 * "1"), back leads to the main screen.
 */
public class NewsDetail extends BaseActivity {

	@ViewInject(R.id.detail_title)
	private TextView title;
	@ViewInject(R.id.detail_source)
	private TextView source;
	@ViewInject(R.id.detail_date)
	private TextView date;
	@ViewInject(R.id.detail_content)
	private LinearLayout content;

	/**
	 * Starts as the list item from extra "0" and is replaced by the fetched detail in showDetail,
	 * so comment and favorite use the detail once it has loaded.
	 */
	private News news;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		news = (News) getVo("0");
		// The read flag is keyed by the id as text: id 42 stores "42" -> true.
		new SpUtil(this).setValue(String.valueOf(news.getId()), true);
		showHead(news);
		loadDetail();
	}

	private void loadDetail() {
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 makes every opening fetch the detail afresh.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET,
				"http://news.sample-portal.example/index.php?m=content&c=mobile&a=get_news_detail&id="
						+ news.getId() + "&catid=" + news.getCatid() + "&huaxiwin=huaxiwin&client_version=2.3",
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						showStoredContent();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						News detail = null;
						try {
							// On a JSONException, detail stays null and the check below shows the
							// stored copy instead.
							detail = ServerData2ClientData.jsonObject2News(new JSONObject(responseInfo.result));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (detail == null || Utils.isEmpty(detail.getContent())) {
							showStoredContent();
							return;
						}
						showDetail(detail);
					}
				});
	}

	private void showDetail(News detail) {
		// Copies the list item's distance before news is replaced, so the branch below still
		// follows the item that was opened.
		detail.setDistance(news.getDistance());
		news = detail;
		showHead(detail);
		List<Content> contents = new ArrayList<Content>();
		for (String paragraph : detail.getContent()) {
			Content c = new Content();
			c.setNewsId(detail.getId());
			c.setCatid(detail.getCatid());
			c.setContent(paragraph);
			contents.add(c);
		}
		showParagraphs(contents);
		// Saves the paragraphs in the background; showStoredContent later finds them by newsId.
		new SaveNewsContentTask(this).execute(contents);
		// Nearby news carry a distance and are stored as AroundNews.
		if (Utils.isEmpty(detail.getDistance())) {
			new UpdateNewsTask(this).execute(detail);
		} else {
			new UpdateAroundNewsTask(this).execute(AroundNews.ParseNews(detail));
		}
	}

	private void showStoredContent() {
		List<Content> stored = null;
		try {
			// Opens the database at each call and selects the rows whose newsId matches, as set in
			// showDetail.
			stored = DbUtils.create(this, InitUtil.getDbFolderPath(this), Const.DB_NAME)
					.findAll(Selector.from(Content.class).where("newsId", "=", news.getId()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// A null result (database error) and an empty one are treated alike.
		if (Utils.isEmpty(stored)) {
			toast("获取新闻失败,请检查网络");
		} else {
			showParagraphs(stored);
		}
	}

	private void showHead(News shown) {
		title.setText(shown.getTitle());
		source.setText(shown.getFrom());
		String time = shown.getAddDate();
		// An all-digit value is read as seconds since the epoch and multiplied by 1000:
		// "1400000000" becomes 1400000000000 ms before formatting. Any other value is shown as it
		// is.
		date.setText(time != null && time.matches("\\d+") ? Utils.formatTime(Long.parseLong(time) * 1000) : time);
	}

	private void showParagraphs(List<Content> paragraphs) {
		// An unset size reads as 0, so 18 is used.
		float size = new SpUtil(this).getFloatValue(Const.FONT_SIZE);
		// Cleared first so that showing a second set of paragraphs replaces the first rather than
		// adding to it.
		content.removeAllViews();
		for (Content paragraph : paragraphs) {
			TextView text = new TextView(this);
			text.setTextSize(size > 0 ? size : 18f);
			text.setText(Html.fromHtml(paragraph.getContent()));
			content.addView(text);
		}
	}

	@OnClick(R.id.detail_comment)
	void comment(View v) {
		skip(CommentAct.class, news);
	}

	@OnClick(R.id.detail_favorite)
	void favorite(View v) {
		Utils.saveFavorite(this, news, 1);
	}

	@OnClick(R.id.detail_back)
	void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The screen finishes first. When extra "1" is present, the main screen is then started.
		super.onBackPressed();
		if (getVo("1") != null) {
			skip(MainActivity.class);
		}
	}

	@Override
	public int layoutId() {
		return R.layout.activity_news_detail;
	}
}
