/*
 * Abstract news page for one category, combining a headline carousel with a list that refreshes
 * and pages. Subclasses supply catId and tab; the tab's news list seeds the adapter and its
 * headline list feeds NewsAdvPlayer. Pulling down reloads page 1, replacing the list and, when
 * present, the headlines; reaching the last row requests the next page and appends it. The footer
 * text also serves as load state, and the texts "加载中..." and "无更多数据" stop further loadMore
 * requests. Fetched pages are handed to SaveNewsTask or SaveLatelyNewsTask.
 */
package com.obdatia.hxdsb.fragment.news;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.NewsAdapter;
import com.obdatia.hxdsb.constant.Const;
import com.obdatia.hxdsb.fragment.BaseFragment;
import com.obdatia.hxdsb.task.SaveLatelyNewsTask;
import com.obdatia.hxdsb.task.SaveNewsTask;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.GsonTools;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.NewsSubTab;
import com.obdatia.hxdsb.widget.NewsAdvPlayer;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HeadlineFragment extends BaseFragment {

    private PullToRefreshListView listView;

    private NewsAdvPlayer advplayer;

    private HttpUtils http = null;

    private View lv_footer;

    private TextView tv_foot_more;

    private LinearLayout get_more_layout;

    /**
     * Starts at 1 because the adapter begins with the tab's first page; loadMore asks for lastPage
     * + 1 and a refresh resets it to 1.
     */
    private int lastPage = 1;// 上次加载到第几页

    private NewsAdapter newsAdapter;

    private BitmapDisplayConfig config;

    public abstract int catId();

    public abstract NewsSubTab tab();

    @Override
    protected int setLayoutResID() {
        return R.layout.news;
    }

    void initWidget() {
        listView = (PullToRefreshListView) rootView
                .findViewById(R.id.news_list);
        lv_footer = activity.makeView(R.layout.listview_footer);
        get_more_layout = (LinearLayout) lv_footer
                .findViewById(R.id.get_moretweet_layout);
        tv_foot_more = (TextView) lv_footer
                .findViewById(R.id.listview_foot_more);
        // The footer is added once and stays hidden until a load-more request starts.
        get_more_layout.setVisibility(View.GONE);
        listView.getRefreshableView().addFooterView(lv_footer);
    }

    @Override
    protected void setListener() {
        initWidget();
        config = new BitmapDisplayConfig();
        // 使用RGB_565以减少内存占用
        config.setBitmapConfig(Bitmap.Config.RGB_565);
        // 设置图片的显示最大尺寸为屏幕的大小
        config.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(activity));
        config.setAutoRotation(true);
        http = new HttpUtils();
        // A zero expiry keeps a repeated GET of the same URL, such as every refresh of page 1,
        // from being answered out of the client's response cache.
        http.configCurrentHttpCacheExpiry(0);
        newsAdapter = new NewsAdapter(tab().getNewsList(), activity, R.layout.item_news);
        listView.setAdapter(newsAdapter);
        initPullToRefreshListView();
    }

    @SuppressLint("HandlerLeak")
    public void initPullToRefreshListView() {
        // The player receives the list view and the tab's initial headlines; loadLately later
        // replaces them through refreshData.
        advplayer = new NewsAdvPlayer(activity, tab().getHdList(), listView);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(activity,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // 显示刷新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // 刷新最新数据
                loadLately();
            }
        });

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 加载更多
                loadMore();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int positon, long id) {
                // The item is read from the parent's adapter rather than newsAdapter so header and
                // footer rows are accounted for; the footer row yields null, which the check below
                // skips.
                News news = (News) parent.getAdapter().getItem(positon);
                if (news != null) {
                    Utils.skipNewsDetailAct(news, view, activity);
                }
            }
        });
        listView.scrollTo(0, 0);
    }

    /**
     * 加载更多
     */
    protected void loadMore() {
        // While a request is in flight or the end has been reached, no request is sent. After a
        // failure the text reads "加载失败,点击加载更多", so scrolling to the end or clicking the footer
        // retries.
        if ("加载中...".equals(tv_foot_more.getText().toString())
                || "无更多数据".equals(tv_foot_more.getText().toString())) {
            get_more_layout.setClickable(false);
        } else {
            // The page is computed once and captured so the response can check that it still
            // follows the current list.
            final int page = lastPage + 1;
            http.send(HttpRequest.HttpMethod.GET, getUrl(page, catId()),
                    new RequestCallBack<String>() {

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
                            get_more_layout
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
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
                                JSONObject obj = new JSONObject(
                                        responseInfo.result);
                                ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj);
                                // A page of fewer than 19 items counts as the last: 12 items are
                                // appended and the footer shows "无更多数据", stopping later loads; 20
                                // items hide the footer and clear its text, so the next scroll to
                                // the end asks for lastPage + 1.
                                if (Utils.isEmpty(results) || results.size() < 19) {
                                    tv_foot_more.setText("无更多数据");
                                } else {
                                    get_more_layout.setVisibility(View.GONE);
                                    tv_foot_more.setText("");
                                }
                                if (!Utils.isEmpty(results)) {
                                    newsAdapter.addItems(results);
                                    // lastPage advances only when items were actually appended.
                                    lastPage++;
                                    // 存数据库
                                    new SaveNewsTask(activity).execute(results);
                                } else {
                                    toast("无更多数据");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse error takes the failure path, leaving the footer
                                // clickable for a retry.
                                onFailure(null, e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * 刷新最新数据
     */
    private void loadLately() {
        http.send(HttpRequest.HttpMethod.GET, getUrl(1, catId()),
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        listView.onRefreshComplete();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Refresh is completed before parsing so the pull indicator stops even if
                        // the JSON turns out to be bad.
                        listView.onRefreshComplete();
                        try {
                            JSONObject obj = new JSONObject(
                                    responseInfo.result);
                            ArrayList<News> results = ServerData2ClientData.getNewsListFromJSONObject(obj);
                            // getJSONArray throws if "hd" is missing, which also skips the list
                            // update below.
                            List<News> hdList = GsonTools.getList(
                                    obj.getJSONArray("hd"), News.class);
                            if (!Utils.isEmpty(hdList)) {
                                advplayer.refreshData(hdList);
                            }
                            if (!Utils.isEmpty(results)) {
                                // The list is replaced instead of merged. lastPage returns to 1
                                // and the footer text is cleared so a previous "无更多数据" no longer
                                // blocks loadMore.
                                newsAdapter.removeAll();
                                newsAdapter.addItems(results, 0);
                                lastPage = 1;
                                tv_foot_more.setText("");
                                // The catid for saving is taken from the first result rather than
                                // from catId().
                                new SaveLatelyNewsTask(activity,
                                        results.get(0).getCatid()).execute(results);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public String getUrl(int pageNum, int catId) {
        return "http://news.portal.example/index.php?m=content&c=mobile&a=get_more_news&act=media_news&page="
                + pageNum
                + "&catid="
                + catId
                + "&need_hd=1&huaxiwin=huaxiwin"
                + "&" + Const.API_VERSION;
    }

    /**
     * Builds a thumbnail address from THUMB_URL with the screen width from AppUtils, a height of
     * 200 dp converted to pixels, and the source URL appended as given.
     */
    public String getThumbUrl(View iv, String url) {
        StringBuilder sb = new StringBuilder();
        sb.append(Const.THUMB_URL);
        sb.append("&w=");
        sb.append(AppUtils.getWidth(activity));
        sb.append("&h=");
        sb.append(AppUtils.dip2px(activity, 200.0F));
        sb.append("&src=");
        sb.append(url);
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the carousel timer; advplayer is still null if setListener never ran.
        if (advplayer != null) {
            advplayer.closeTimer();
        }
    }

}
