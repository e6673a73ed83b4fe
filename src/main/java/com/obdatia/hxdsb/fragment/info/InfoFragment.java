/*
 * Shows information tabs in a ViewPager with a tab strip. setListener installs an empty pager
 * adapter and then calls initData, which fetches tab data from the server when the network is
 * available. Without a network, or when the request or parsing fails, CreateInfoFragmentTask is
 * run with the same category number to fill the pager instead. A successful, non-empty response is
 * parsed into NewsSubTab objects, each turned into one page, and the tabs are also handed to
 * SaveTabTask. getTabInfo relies on the HTTP client that initData creates.
 */
package com.obdatia.hxdsb.fragment.info;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.NewsFragmentPagerAdapter;
import com.obdatia.hxdsb.constant.Const;
import com.obdatia.hxdsb.fragment.BaseFragment;
import com.obdatia.hxdsb.fragment.news.HeadlineFragment;
import com.obdatia.hxdsb.fragment.news.NewsListFragment;
import com.obdatia.hxdsb.task.CreateInfoFragmentTask;
import com.obdatia.hxdsb.task.SaveTabTask;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.util.Utils;
import com.obdatia.hxdsb.vo.FragmentVo;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.NewsSubTab;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoFragment extends BaseFragment {

    @ViewInject(R.id.fragment_info_tab)
    private PagerSlidingTabStrip tabStrip;

    @ViewInject(R.id.fragment_info_viewpager)
    private ViewPager infoPager;

    private NewsFragmentPagerAdapter adapter;

    private HttpUtils http;

    /**
     * Passed to both SaveTabTask and CreateInfoFragmentTask, so the saving path and the fallback
     * path use the same category number.
     */
    private static final int CATEGORY_NUM = 2;

    /**
     * Static, so it is shared by every instance; createFragment sets it to true after pages are
     * added.
     */
    public static boolean isInitSuccess = true;

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_info;
    }

    private void initData() {
        // getTabInfo sends through this client, so calling getTabInfo before initData has run
        // would find it null.
        http = new HttpUtils();
        if (AppUtils.checkNet(activity)) {
            getTabInfo();
        } else {
            new CreateInfoFragmentTask(activity, tabStrip, adapter, infoPager)
                    .execute(CATEGORY_NUM);
        }
    }

    public void getTabInfo() {
        // The dialog opens in onStart and is dismissed on both success and failure.
        http.send(HttpRequest.HttpMethod.GET, getInitTabUrl(), new RequestCallBack<String>() {

            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dismissDialog();
                new CreateInfoFragmentTask(activity, tabStrip, adapter, infoPager)
                        .execute(CATEGORY_NUM);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    ArrayList<NewsSubTab> tabs = ServerData2ClientData
                            .jsonArraySubTabNews(obj);
                    // An empty response leaves the pager empty and saves nothing; an unparsable
                    // one takes the failure path.
                    if (!Utils.isEmpty(tabs)) {
                        createFragment(tabs);
                        new SaveTabTask(activity, CATEGORY_NUM).execute(tabs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reusing onFailure with a null error sends a parse error down the same
                    // fallback path as a network failure.
                    onFailure(null, e.getMessage());
                }

            }
        });
    }

    /**
     * Tabs without a headline list become NewsListFragment pages that get their catid and first
     * page of news. Tabs with headlines become HeadlineFragment pages and are inserted at index 0.
     * For tabs A (no headlines), B (headlines), C (headlines) the page order is C, B, A, because
     * each headline tab goes in front of the pages already collected.
     */
    private void createFragment(final List<NewsSubTab> tabs) {
        List<FragmentVo> listFrag = new ArrayList<>();
        for (int i = 0; i < tabs.size(); i++) {
            if (Utils.isEmpty(tabs.get(i).getHdList())) {// 没有头条
                FragmentVo vo = new FragmentVo();
                vo.setTitle(tabs.get(i).getSubTab().getTitle());
                // Copied into final locals so each anonymous subclass returns the values of its
                // own tab.
                final int catId = tabs.get(i).getSubTab().getCatid();
                final List<News> tabNews = tabs.get(i).getNewsList();
                vo.setFrag(new NewsListFragment() {
                    @Override
                    public int catId() {
                        return catId;
                    }

                    @Override
                    public List<News> getFirstPageData() {
                        return tabNews;
                    }

                });
                listFrag.add(vo);
            } else {
                FragmentVo vo = new FragmentVo();
                vo.setTitle(tabs.get(i).getSubTab().getTitle());
                final int catId = tabs.get(i).getSubTab().getCatid();
                final NewsSubTab tab = tabs.get(i);
                vo.setFrag(new HeadlineFragment() {

                    @Override
                    public int catId() {
                        return catId;
                    }

                    @Override
                    public NewsSubTab tab() {
                        return tab;
                    }
                });
                listFrag.add(0, vo);
            }
        }
        adapter.addFragments(listFrag);
        // Bound after the fragments are added so the strip builds its tabs from the filled
        // adapter.
        tabStrip.setViewPager(infoPager);
        isInitSuccess = true;
        tabStrip.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
        tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
        tabStrip.setTextSize(34);
        // Created empty and attached before initData because both the network path and the
        // fallback task fill this same adapter instance.
        adapter = new NewsFragmentPagerAdapter(getChildFragmentManager(), new ArrayList<FragmentVo>());
        infoPager.setAdapter(adapter);
        initData();
    }

    private String getInitTabUrl() {
        return "http://news.portal.example/index.php?m=content&c=mobile&a=get_life&huaxiwin=huaxiwin"
                + "&"
                + Const.API_VERSION;
    }
}
