/*
 * Lists the news items saved as favorites in the local hxdsb.db database and lets the user open
 * one, remove one or remove all of them. showMyCollectNews fills the adapter from the FavoriteNews
 * rows and wires up the taps. Type 2 items are fetched from the server by getPicDetail and opened
 * in PicNewsDetail; other items are rebuilt into a News and opened in NewsDetail. A long press or
 * the clear button asks for confirmation, then deletes from the database and from the adapter, so
 * the list matches the stored rows.
 */
package com.obdatia.hxdsb.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.CollectNewsAdapter;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.FavoriteNews;
import com.obdatia.hxdsb.vo.News;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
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

public class MyCollect extends BaseActivity {
	@ViewInject(R.id.collect_tips)
	TextView tips;
	@ViewInject(R.id.collect_list)
	ListView list;
	CollectNewsAdapter adapter;
	private HttpUtils http = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		http = new HttpUtils();
		ViewUtils.inject(this);
		showMyCollectNews();
	}

	@OnClick(R.id.title_bar_departure)
	void back(View v){
		finish();
	}
	
	@OnClick(R.id.collect_clear)
	void clear(View v){
		new AlertDialog.Builder(activity).setTitle("是否删除所有收藏的文章?")
		.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the same database folder and file as getCollectNews, so the delete hits
				// the rows the list was built from.
				DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity),"hxdsb.db");
				try {
					dbUtil.deleteAll( FavoriteNews.class);
					// Rows leave the adapter only after the database delete succeeds; on failure a
					// toast is shown and the list is kept.
					adapter.removeAll();
				} catch (DbException e) {
					e.printStackTrace();
					toast("删除失败");
				}
			}
		}).setNegativeButton("否", null).show();
		
	}
	
	void showMyCollectNews() {
		adapter = new CollectNewsAdapter(new ArrayList<FavoriteNews>(), activity,
				R.layout.item_headline_child);
		list.setAdapter(adapter);
		// The database is read twice here, once for the check and once for the rows that are
		// added.
		if (!Utils.isEmpty(getCollectNews())) {
			adapter.addItems(getCollectNews(), 0);
			tips.setVisibility(View.GONE);
		} else
			tips.setVisibility(View.VISIBLE);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FavoriteNews vo = adapter.getItem(position);
				// Type 2 needs the full article from the server before PicNewsDetail can open;
				// other types open NewsDetail with only the fields stored locally.
				if(vo.getType()==2){
					getPicDetail(vo.getNewsid(), vo.getCatid());
				}else{
					News temp=new News();
					temp.setAddDate(vo.getAddDate());
					temp.setCatid(vo.getCatid());
					temp.setDescription(vo.getDescription());
					temp.setId(vo.getNewsid());
					temp.setThumb(vo.getThumb());
					temp.setTitle(vo.getTitle());
					skip(NewsDetail.class, temp);
				}
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				new AlertDialog.Builder(activity).setTitle("是否取消收藏此文章?")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// position is the long-pressed row, captured when the dialog was built.
						FavoriteNews vo =  adapter.getItem(position);
						 DbUtils db = DbUtils.create(activity, InitUtil.getDbFolderPath(activity), "hxdsb.db");
						try {
							db.findFirst(Selector.from(FavoriteNews.class).where("newsid", "in", new  long[]{vo.getId()}));
							// Deletes every favorite with this newsid, so duplicates of one
							// article go together, while only the pressed row leaves the adapter.
							db.delete(FavoriteNews.class,WhereBuilder.b("newsid", "=", vo.getNewsid()));
							adapter.removeByPos(position);
						} catch (DbException e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton("否", null).show();
			
				// The long press is consumed, so the tap handler does not open the item as well.
				return true;
			}
		});

	}

	private List<FavoriteNews> getCollectNews() {
		// Returned as null when the query throws.
		List<FavoriteNews> list = null;
		DbUtils dbUtil = DbUtils.create(activity, InitUtil.getDbFolderPath(activity),	"hxdsb.db");
		try {
			list = dbUtil.findAll(FavoriteNews.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	private void getPicDetail(long newsId,long catId) {
		http.send(HttpRequest.HttpMethod.GET, getDetailUrl(newsId, catId),new RequestCallBack<String>() {
			@Override
			public void onStart() {
				showDialog();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failure only closes the dialog; no message is shown.
				dismissDialog();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dismissDialog();
				try {
					JSONObject obj = new JSONObject(response.result);
					News results = ServerData2ClientData.jsonObject2News(obj);
					if (results == null)
						toast("读取数据失败,请重试");
					else {
						Intent intent = new Intent(activity, PicNewsDetail.class);
						Bundle bundle = new Bundle();
						// The News is passed under key "0", the same key CommentAct reads its News
						// from.
						bundle.putSerializable("0", results);
						intent.putExtras(bundle);
						activity.startActivity(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					toast("读取数据失败,请重试");
				}
			}
		});
	}
	
	public String getDetailUrl(long id, long catId) {
		return "http://news.sample-portal.example/index.php?m=content&c=mobile&a=get_news_detail&id="
				+ id + "&catid=" + catId + "&huaxiwin=huaxiwin&client_version=2.3";
	}
	
	@Override
	public int layoutId() {
		return R.layout.layout_collect;
	}

}
