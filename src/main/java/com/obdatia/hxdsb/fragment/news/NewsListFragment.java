/*
 * Shows one category's news in a pull-to-refresh list whose footer also holds the load-more state.
 * A subclass supplies catId and getFirstPageData, and setListener seeds the list with that first
 * page. Pulling down runs loadLately, which replaces the items with page 1, and reaching the last
 * item runs loadMore, which appends page lastPage + 1. The footer text tells loadMore whether a
 * request is running or the end was reached, and lastPage tracks the highest page shown, so both
 * load methods and their callbacks share these fields.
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
import com.obdatia.hxdsb.adapter.NewsAdapter;
import com.obdatia.hxdsb.fragment.BaseFragment;
import com.obdatia.hxdsb.task.SaveLatelyNewsTask;
import com.obdatia.hxdsb.task.SaveNewsTask;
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

public abstract class NewsListFragment extends BaseFragment {

    private LinearLayout get_more_layout;
    private TextView tv_foot_more;
    private PullToRefreshListView listView;
    private View lv_footer;
    private NewsAdapter newsAdapter;
    /**
     * Starts at 1, so the first loadMore after the seeded data asks for page 2; loadLately resets
     * it to 1.
     */
    private int lastPage = 1;

    private HttpUtils http = null;

    @Override
    protected int setLayoutResID() {
        return R.layout.news;
    }

    /**
     * The footer starts hidden and is added to the inner ListView; loadMore shows it while a
     * request runs.
     */
    void initWidget() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.news_list);
        lv_footer = activity.makeView(R.layout.listview_footer);
        get_more_layout = (LinearLayout) lv_footer.findViewById(R.id.get_moretweet_layout);
        tv_foot_more = (TextView) lv_footer.findViewById(R.id.listview_foot_more);
        get_more_layout.setVisibility(View.GONE);
        listView.getRefreshableView().addFooterView(lv_footer);
    }

    @Override
    protected void setListener() {
        initWidget();
        http = new HttpUtils();
        // Cache expiry 0 means repeated GETs for the same URL, such as each refresh of page 1, are
        // fetched again instead of coming from the HttpUtils cache.
        http.configCurrentHttpCacheExpiry(0);
        newsAdapter = new NewsAdapter(new ArrayList<News>(), activity, R.layout.item_news);
        listView.setAdapter(newsAdapter);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label records the time of the pull, not the time data arrives.
                String label = DateUtils.formatDateTime(activity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reading through the AdapterView's own adapter keeps positions right with the
                // added footer; a click on the footer yields null, which the check skips.
                News newsInfor = (News) adapterView.getAdapter().getItem(position);
                if (newsInfor != null) {
                    Utils.skipNewsDetailAct(newsInfor, view, activity);
                }
            }
        });

        // Seeding after the adapter is set shows the subclass's first page without any request.
        addFirstPageData(getFirstPageData());
    }

    /**
     * 加载下一页数据
     */
    protected void loadMore() {
        // The footer text is the only guard: while it reads the loading text or the end text, no
        // request is sent, while blank or failure text lets one go out.
        if (!"加载中...".equals(tv_foot_more.getText().toString()) && !"无更多数据".equals(tv_foot_more.getText().toString())) {
            // Fixed when the request starts; with lastPage 3 it asks for page 4, and if a refresh
            // resets lastPage to 1 before the answer arrives, 4 no longer equals 2 and the answer
            // is dropped.
            final int page = lastPage + 1;
            http.send(HttpRequest.HttpMethod.GET, getUrl(page, catId()), new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    tv_foot_more.setText("加载中...");
                    get_more_layout.setClickable(false);
                    // The footer is visible and unclickable while the request runs.
                    get_more_layout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(HttpException exception, String msg) {
                    get_more_layout.setClickable(true);
                    tv_foot_more.setText("加载失败,点击加载更多");
                    // On failure the footer becomes a retry button; because the text is now the
                    // failure text, the guard in loadMore lets the retry through.
                    get_more_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadMore();
                        }
                    });
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    // A refresh that came back first has replaced the list with page 1.
                    if (page != lastPage + 1)
                        return;
                    try {
                        JSONObject objTab = new JSONObject(arg0.result);
                        ArrayList<News> newsList = ServerData2ClientData.getNewsListFromJSONObject(objTab);
                        // Fewer than 19 items marks the last page. With 20 items the footer is
                        // hidden and its text cleared, so the next scroll loads again. With 5
                        // items they are still added, but the end text blocks further loadMore
                        // calls until a refresh clears it.
                        if (Utils.isEmpty(newsList) || newsList.size() < 19) {
                            // 为空或不足 19 条时认为已是最后一页
                            tv_foot_more.setText("无更多数据");
                        } else {
                            get_more_layout.setVisibility(View.GONE);
                            tv_foot_more.setText("");
                        }
                        if (!Utils.isEmpty(newsList)) {
                            newsAdapter.addItems(newsList);
                            // Only advanced when items were added; an empty answer sets the end
                            // text, shows a toast and leaves lastPage unchanged.
                            lastPage = lastPage + 1;
                        } else {
                            toast("无更多数据");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Parse errors take the failure path, so the footer offers a retry.
                        onFailure(null, e.getMessage());
                    }
                }
            });
        } else {
            // Reached while loading or after the end; the footer is just kept unclickable.
            get_more_layout.setClickable(false);
        }
    }

    /**
     * 下拉刷新，加载最新数据
     */
    private void loadLately() {
        // Refresh always asks for page 1 and ignores load-more state. A request for the next page
        // may still be running at the same time; its answer is dropped once this one has come.
        http.send(HttpRequest.HttpMethod.GET, getUrl(1, catId()), new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                // On failure only the refresh indicator stops; the list, lastPage and footer stay
                // as they were.
                listView.onRefreshComplete();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Stopped before parsing, so the indicator ends even if parsing throws.
                listView.onRefreshComplete();
                try {
                    // A parse error is caught here and leaves the list and lastPage untouched.
                    JSONObject objTab = new JSONObject(arg0.result);
                    ArrayList<News> newsList = ServerData2ClientData.getNewsListFromJSONObject(objTab);
                    if (!Utils.isEmpty(newsList)) {
                        // Replaces the whole list with page 1 and resets lastPage; clearing the
                        // footer text re-enables loadMore after an earlier end marker.
                        newsAdapter.removeAll();
                        newsAdapter.addItems(newsList, 0);
                        lastPage = 1;
                        tv_foot_more.setText("");
                        new SaveNewsTask(activity).execute(newsList);
                        // The first item's catid goes to SaveLatelyNewsTask; the non-empty check
                        // above makes get(0) valid.
                        new SaveLatelyNewsTask(activity, newsList.get(0).getCatid()).execute(newsList);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * loadMore passes lastPage + 1 and loadLately passes 1, both with catId() as the category.
     */
    public String getUrl(int page, int subTabid) {
        return "http://news.portal.example/index.php?m=content&c=mobile&a=get_more_news&act=media_news&page=" + page + "&catid=" + subTabid
                + "&huaxiwin=huaxiwin&client_version=2.3";
    }


    /**
     * Appends the subclass's first page; newsAdapter is already set when setListener calls this.
     */
    private void addFirstPageData(List<News> firstPageData) {
        if (newsAdapter != null)
            newsAdapter.addItems(firstPageData);
    }

    /**
     * Category id placed in every request URL this fragment sends.
     */
    public abstract int catId();

    /**
     * Items shown before any request; loadMore treats them as page 1.
     */
    public abstract List<News> getFirstPageData();
}
