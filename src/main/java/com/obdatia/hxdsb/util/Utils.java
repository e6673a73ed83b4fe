/*
 * Static helpers for null-tolerant string and collection checks, for date formatting, and for
 * routing a tapped news item to the screen that shows it. skipNewsDetailAct greys the row title,
 * then picks a screen: ADVActivity for a link, SpecialNewsActivity for a topic, getPicDetail for a
 * picture set, and NewsDetail for anything else. getPicDetail fetches the item's detail from the
 * address built by getDetailUrl. On success it saves the news and its pictures in the background
 * and opens PicNewsDetail; on failure it rebuilds that screen from the rows already stored in
 * hxdsb.db. saveFavorite writes a FavoriteNews row into the same database.
 */
package com.obdatia.hxdsb.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdatia.hxdsb.MainActivity;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.activity.ADVActivity;
import com.obdatia.hxdsb.activity.BaseActivity;
import com.obdatia.hxdsb.activity.NewsDetail;
import com.obdatia.hxdsb.activity.PicNewsDetail;
import com.obdatia.hxdsb.activity.SpecialNewsActivity;
import com.obdatia.hxdsb.task.SavePicturesTask;
import com.obdatia.hxdsb.task.UpdateNewsTask;
import com.obdatia.hxdsb.vo.FavoriteNews;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.Picture;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * True for null, for the literal text "null", for a zero-length string, or for a string that
	 * is exactly one whitespace character. matches must fit the whole string, so "  " (two spaces)
	 * or " a" return false.
	 */
	public static boolean isEmpty(String val) {
		return val == null || val.matches("\\s") || "null".equals(val)
				|| val.length() == 0;
	}

	/**
	 * Null-safe equality: two nulls are equal, and a single null is unequal to anything. Otherwise
	 * String.equals decides.
	 */
	public static boolean equals(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}
		if (str1 == null || str2 == null) {
			return false;
		}
		return str1.equals(str2);
	}

	/**
	 * Same null rules as equals, with case ignored when both strings are non-null.
	 */
	public static boolean equalsIgnoreCase(String str1, String str2) {
		if (str1 == null && str2 == null) {
			return true;
		}
		if (str1 == null || str2 == null) {
			return false;
		}
		return str1.equalsIgnoreCase(str2);
	}

	/**
	 * Formats epoch milliseconds with the given SimpleDateFormat pattern in the default time zone.
	 * A new formatter per call means no formatter instance is shared between callers, since
	 * SimpleDateFormat is not thread-safe.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatTime(long time, String format) {
		return new SimpleDateFormat(format).format(new Date(time));
	}

	// yyyy-MM-dd HH:mm:ss
	public static String formatTime(long time) {
		// For example, 0 in a UTC zone gives 1970-01-01 00:00:00.
		return formatTime(time, "yyyy-MM-dd HH:mm:ss");
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.size() == 0;
	}

	public static <T> boolean isEmpty(T[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Precondition: v must contain a view with id news_title, because its title is recoloured
	 * before any routing. An item opens in ADVActivity only when islink is "1" and url is
	 * non-empty; otherwise atype picks the screen. NewsDetail receives the News under bundle key
	 * "0".
	 */
	public static void skipNewsDetailAct(News news, View v, MainActivity activity) {
		TextView newsTitle = (TextView) v.findViewById(R.id.news_title);
		newsTitle.setTextColor(Color.parseColor("#999999"));
		if (!isEmpty(news.getIslink()) && "1".equals(news.getIslink())
				&& !isEmpty(news.getUrl())) {
			activity.skip(ADVActivity.class, news.getUrl());
		} else {
			if ("专题".equals(news.getAtype())) {
				activity.skip(SpecialNewsActivity.class,
						String.valueOf(news.getTopicid()), news.getCatid());
			} else if ("组图".equals(news.getAtype())) {
				getPicDetail(activity, news);

			} else {
				Intent intent = new Intent(activity, NewsDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("0", news);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Differs from the MainActivity overload only in the link test. A link whose url starts with
	 * the same host as the detail request is not opened in ADVActivity; it falls through to the
	 * atype routing instead.
	 */
	public static void skipNewsDetailAct(News news, View v,
			BaseActivity activity) {
		TextView newsTitle = (TextView) v.findViewById(R.id.news_title);
		newsTitle.setTextColor(Color.parseColor("#999999"));
		if (!isEmpty(news.getIslink()) && "1".equals(news.getIslink())
				&& !isEmpty(news.getUrl()) && !news.getUrl().startsWith("http://news.dailypaper.example/")) {
			activity.skip(ADVActivity.class, news.getUrl());
		} else {
			if ("专题".equals(news.getAtype())) {
				activity.skip(SpecialNewsActivity.class,
						String.valueOf(news.getTopicid()), news.getCatid());
			} else if ("组图".equals(news.getAtype())) {
				getPicDetail(activity, news);
			} else {
				Intent intent = new Intent(activity, NewsDetail.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("0", news);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * showDialog in onStart is matched by dismissDialog as the first step of both onFailure and
	 * onSuccess, so the progress dialog closes whichever way the request ends.
	 */
	public static void getPicDetail(final MainActivity activity, final News news) {
		HttpUtils http = new HttpUtils();
		// A cache expiry of 0 stops a cached response from being reused, so each call fetches
		// fresh detail.
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET,
				getDetailUrl(news.getId(), news.getCatid()),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						activity.showDialog("查询中……");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Offline path. It needs both the News row with this id and at least one
						// Picture row whose newsId matches, which are the rows the success path
						// queues for saving.
						activity.dismissDialog();
						try {
							DbUtils dbUtil = DbUtils.create(activity,
									InitUtil.getDbFolderPath(activity),
									"hxdsb.db");
							News results = dbUtil.findFirst(Selector
									.from(News.class).where("id", "=",
											news.getId()));
							List<Picture> pictures = dbUtil.findAll(Selector
									.from(Picture.class).where("newsId", "=",
											news.getId()));
							// Saved pictures without their saved News row cannot be shown either.
							if (Utils.isEmpty(pictures) || results == null) {
								activity.toast("获取详情失败");
							} else {
								results.setPicList(pictures);
								Intent intent = new Intent(activity,
										PicNewsDetail.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("0", results);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						} catch (DbException e) {
							// A database error is only logged: no toast appears, and the dialog is
							// already closed.
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						activity.dismissDialog();
						try {
							JSONObject obj = new JSONObject(response.result);
							News results = ServerData2ClientData
									.jsonObject2News(obj);
							if (results != null) {
								if (!Utils.isEmpty(results.getPicList())) {
									// Persists the fetched news in the background so that the
									// failure path can later find it by id.
									new UpdateNewsTask(activity)
											.execute(results);
									// Copies each picture into a fresh Picture carrying only alt,
									// url and the news id, so the saved rows match the failure
									// path's newsId query. For example, 3 pictures on news 42
									// queue three rows with newsId 42.
									List<Picture> pictures = new ArrayList<Picture>(
											results.getPicList().size());
									for (int i = 0; i < results.getPicList()
											.size(); i++) {
										Picture p = new Picture();
										p.setAlt(results.getPicList().get(i)
												.getAlt());
										p.setNewsId(results.getId());
										p.setUrl(results.getPicList().get(i)
												.getUrl());
										pictures.add(p);
									}
									if (!Utils.isEmpty(pictures)) {
										new SavePicturesTask(activity)
												.execute(pictures);
									}
									// PicNewsDetail gets the parsed News, picture list included,
									// under bundle key "0", the same key used by the failure path
									// and by NewsDetail.
									Intent intent = new Intent(activity,
											PicNewsDetail.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("0", results);
									intent.putExtras(bundle);
									activity.startActivity(intent);
								} else {
									activity.toast("读取数据失败,请重试");
								}
							} else {
								activity.toast("读取数据失败,请重试");
							}
						} catch (JSONException e) {
							// Malformed JSON ends in the same retry toast as a null or
							// picture-less result.
							e.printStackTrace();
							activity.toast("读取数据失败,请重试");
						}
					}

				});
	}

	/**
	 * BaseActivity counterpart of the method above.
	 */
	public static void getPicDetail(
			final BaseActivity activity,
			final News news) {
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET,
				getDetailUrl(news.getId(), news.getCatid()),
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						activity.showDialog("查询中……");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						activity.dismissDialog();
						// Same offline fallback as the MainActivity overload: both the stored News
						// row and its Picture rows must exist.
						try {
							DbUtils dbUtil = DbUtils.create(activity,
									InitUtil.getDbFolderPath(activity),
									"hxdsb.db");
							News results = dbUtil.findFirst(Selector
									.from(News.class).where("id", "=",
											news.getId()));
							List<Picture> pictures = dbUtil.findAll(Selector
									.from(Picture.class).where("newsId", "=",
											news.getId()));
							if (Utils.isEmpty(pictures) || results == null) {
								activity.toast("获取详情失败");
							} else {
								results.setPicList(pictures);
								Intent intent = new Intent(activity,
										PicNewsDetail.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("0", results);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						activity.dismissDialog();
						try {
							JSONObject obj = new JSONObject(response.result);
							News results = ServerData2ClientData
									.jsonObject2News(obj);
							// As above, a gallery without pictures shows the retry toast.
							if (results != null && !Utils.isEmpty(results.getPicList())) {
								// Same saving and routing as the MainActivity overload. The news
								// is saved, the pictures are copied with newsId set, and then
								// PicNewsDetail is opened.
								new UpdateNewsTask(activity).execute(results);
								List<Picture> pictures = new ArrayList<Picture>(
										results.getPicList().size());
								for (int i = 0; i < results.getPicList().size(); i++) {
									Picture p = new Picture();
									p.setAlt(results.getPicList().get(i)
											.getAlt());
									p.setNewsId(results.getId());
									p.setUrl(results.getPicList().get(i)
											.getUrl());
									pictures.add(p);
								}
								if (!Utils.isEmpty(pictures)) {
									new SavePicturesTask(activity)
											.execute(pictures);
								}
								Intent intent = new Intent(activity,
										PicNewsDetail.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("0", results);
								intent.putExtras(bundle);
								activity.startActivity(intent);
							} else {
								activity.toast("读取数据失败,请重试");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							activity.toast("读取数据失败,请重试");
						}
					}

				});
	}
	
	/**
	 * Saves the article (type 1) or picture set (type 2) as a favorite, once.
	 */
	public static void saveFavorite(BaseActivity activity, News news, int type) {
		// A favorite is identified by newsid alone, so a news id already saved under either type
		// is reported as already collected and is not written again. Only the ids, type, title,
		// description, thumb and addDate are copied. Any DbException, whether from create, lookup
		// or save, ends in the failure toast.
		try {
			DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), "hxdsb.db");
			if (dbUtil.findFirst(Selector.from(FavoriteNews.class).where("newsid", "=", news.getId())) != null) {
				activity.toast("已收藏");
				return;
			}
			FavoriteNews favorite = new FavoriteNews();
			favorite.setNewsid(news.getId());
			favorite.setCatid(news.getCatid());
			favorite.setType(type);
			favorite.setTitle(news.getTitle());
			favorite.setDescription(news.getDescription());
			favorite.setThumb(news.getThumb());
			favorite.setAddDate(news.getAddDate());
			dbUtil.save(favorite);
			activity.toast("收藏成功");
		} catch (DbException e) {
			activity.toast("收藏失败");
		}
	}

	/**
	 * Builds the detail query from the two ids, followed by fixed extra parameters. For example,
	 * id 42 with catid 7 yields the pairs id=42 and catid=7.
	 */
	private static String getDetailUrl(long id, long catid) {
		return "http://news.dailypaper.example/index.php?m=content&c=mobile&a=get_news_detail&id="
				+ id
				+ "&catid="
				+ catid
				+ "&huaxiwin=huaxiwin&client_version=2.3";
	}
}
