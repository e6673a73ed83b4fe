/*
 * Shows the comments of one news item in a pull-to-refresh list and lets the user post a new one.
 * initListener reads the News passed in under key "0", builds the comment id from it and loads the
 * first page. Pulling down reloads page one, and reaching the last row asks for the page after
 * lastPage. loadCommentList replaces the rows on a refresh and appends them when paging, with
 * lastPage shared between the callbacks to keep pages in order. submit posts the typed text
 * through commitComment and clears the field.
 */
package com.obdatia.hxdsb.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.CommentListAdapter;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.Comment;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentAct extends BaseActivity {
	@ViewInject(R.id.comment_tips)
	private TextView tips;
	@ViewInject(R.id.comment_list)
	private PullToRefreshListView listView;

	@ViewInject(R.id.layout_news_detail_input)
	private EditText input;
	@ViewInject(R.id.layout_news_detail_submit)
	Button submit;

	CommentListAdapter adapter;
	/**
	 * Server key built in initListener as content_<catid>-<id>-<siteid> and used by both the list
	 * URL and the post URL; it stays null when no News was passed in.
	 */
	private String commentid;
	private News news;
	/**
	 * Number of comment pages already shown; paging requests page lastPage + 1. Example: it starts
	 * at 1, so the first append asks for page 2, and after that succeeds it becomes 2, so the next
	 * append asks for page 3.
	 */
	private int lastPage = 1;
	private HttpUtils http;

	@Override
	public int layoutId() {
		return R.layout.layout_comment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection has to come before initListener, which uses the injected list view.
		ViewUtils.inject(this);
		http = new HttpUtils();
		initListener();
	}
	
	@OnClick(R.id.layout_comment_back)
	public void goBack(View v){
		finish();
	}

	void initListener() {
		adapter = new CommentListAdapter(new ArrayList<Comment>(), activity,
				R.layout.item_comment);
		listView.setAdapter(adapter);
		news = (News) getVo("0");
		// Without a News no listeners are attached and no load is made, so the list stays empty.
		if (news != null) {
			commentid = "content_" + news.getCatid() + "-" + news.getId() + "-"
					+ news.getSiteid();
			loadCommentList(0, 1);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					loadCommentList(0, 1);
				}
			});
			listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
				@Override
				public void onLastItemVisible() {
					// Page number is read now but only incremented on success, so a failed trigger
					// asks for the same page again; a repeated one's late answer is dropped.
					loadCommentList(1, lastPage);
				}
			});
		}
	}

	@OnClick(R.id.layout_news_detail_submit)
	void submit(View v) {
		String commment = input.getText().toString();
		// An empty entry only turns the hint red; nothing is sent.
		if (commment.length() < 1) {
			input.setHintTextColor(Color.RED);
			return;
		} else {
			if (news != null) {
				commitComment(commment, commentid);
				// The field is cleared as soon as the post is started, without waiting for the
				// server's answer.
				input.setText("");
				input.setHintTextColor(Color.GRAY);
			} else {
				toast("新闻未加载成功，不提供评论功能");
			}
		}
	}

	/**
	 * Type 0 reloads page 1 and replaces the rows; any other type fetches page + 1 and appends,
	 * where page is the lastPage value read when the last row became visible.
	 */
	public void loadCommentList(final int type, final int page) {
		String Url;
		if (type == 0)
			Url = getUrl(1);
		else
			Url = getUrl(page + 1);

		http.send(HttpRequest.HttpMethod.GET, Url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showDialog();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure also ends the pull indicator and leaves lastPage unchanged, so
						// the same page is asked for again next time.
						dismissDialog();
						toast("获取评论失败");
						listView.onRefreshComplete();

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A page that another answer already appended, or that a refresh replaced,
						// is not appended again.
						if (type == 1 && page != lastPage)
							return;
						if (type == 1)
							lastPage += 1;
						else {
							// a refresh starts paging again from the first page
							lastPage = 1;
							// Only a refresh ends the pull indicator here, since paging is
							// triggered by the last row and not by pulling.
							listView.onRefreshComplete();
						}
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							ArrayList<Comment> list = ServerData2ClientData
									.getCommentListFromJSONObject(obj);
							// An empty page keeps the rows already shown; the tips view appears
							// only when the adapter holds nothing at all.
							if (!Utils.isEmpty(list)) {
								if (type == 0) {
									adapter.removeAll();
									adapter.addItems(list, 0);
								} else
									adapter.addItems(list);
								tips.setVisibility(View.GONE);
							} else {
								if (Utils.isEmpty(adapter.getDataSource()))
									tips.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A malformed body is logged and its page asked for again next time;
							// the dialog is still dismissed below.
							e.printStackTrace();
							if (type == 1)
								lastPage = page;
						}
						dismissDialog();
					}
				});
	}

	private void commitComment(String comment, String commentId) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("content", comment);
		http.send(HttpRequest.HttpMethod.POST,
				getPostCommentUrl(commentId), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						showDialog("正在提交评论...");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dismissDialog();
						toast("评论失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						dismissDialog();
						try {
							JSONObject obj = new JSONObject(info.result);
							// The server's msg field is shown for any answer that arrives; a body
							// that fails to parse or lacks msg is only logged.
							toast(obj.getString("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Pages are counted from 1: a refresh passes 1, and paging passes lastPage + 1.
	 */
	private String getUrl(int page) {
		return "http://news.sample-portal.example/index.php?m=comment&c=index&a=inews_init&commentid="
				+ commentid + "&page=" + page + "&huaxiwin=huaxiwin&client_version=2.3";
	}

	private String getPostCommentUrl(String commentId) {
		return "http://news.sample-portal.example/index.php?m=comment&c=index&a=inews_post&commentid="
				+ commentId + "&huaxiwin=huaxiwin&client_version=2.3";
	}

}
