/*
 * Builds the tab pages of a news screen inside a ViewPager with a PagerSlidingTabStrip.
 * setListener styles the strip and attaches an empty NewsFragmentPagerAdapter to the pager, then
 * initData picks a path. With a network it fetches the tab list over HTTP, parses it into
 * NewsSubTab objects, turns each into a page through createFragment and hands the list to
 * SaveTabTask. Without a network, or when the request or parse fails, it passes the same strip,
 * adapter and pager to CreateNewsFragmentTask. Both paths rely on mAdapter already existing, which
 * the order of steps in setListener ensures.
 */
package com.obdatia.hxdsb.fragment.news;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.hxdsb.R;
import com.obdatia.hxdsb.adapter.NewsFragmentPagerAdapter;
import com.obdatia.hxdsb.fragment.BaseFragment;
import com.obdatia.hxdsb.task.CreateNewsFragmentTask;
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

public class NewsFragment extends BaseFragment {

    @ViewInject(R.id.fragment_info_tab)
    private PagerSlidingTabStrip tabStrip;
    @ViewInject(R.id.fragment_info_viewpager)
    private ViewPager mViewPager;

    /**
     * Passed as the argument to both CreateNewsFragmentTask and SaveTabTask, so the fallback task
     * and the save task receive the same value.
     */
    private static final int CATEGORY_NUM = 1;// 模块标示
    /**
     * Public and static, so every instance shares one flag; it starts true, and within this class
     * it is only ever set to true again.
     */
    public static boolean isInitSuccess = true;
    /**
     * Created empty in setListener and null until then, which is why onStart checks it.
     */
    private NewsFragmentPagerAdapter mAdapter;

    private HttpUtils http;

    private void initData() {
        // Created before the branch because getTabInfo sends its request through this field.
        http = new HttpUtils();
        if (AppUtils.checkNet(activity)) {
            getTabInfo();
        } else {
            // On this branch tab creation is left to the task, which is given the strip, adapter
            // and pager directly instead of going through createFragment.
            new CreateNewsFragmentTask(activity, tabStrip, mAdapter, mViewPager).execute(CATEGORY_NUM);
        }
    }

    public void getTabInfo() {
        // A dialog is shown while the request runs and dismissed in both the failure and success
        // callbacks.
        http.send(HttpRequest.HttpMethod.GET, getInitTabUrl(), new RequestCallBack<String>() {

            @Override
            public void onStart() {
                showDialog();
            }

            @Override
            public void onFailure(HttpException exception, String msg) {
                dismissDialog();
                // A failed request falls back to the same task as the no-network branch in
                // initData.
                new CreateNewsFragmentTask(activity, tabStrip, mAdapter, mViewPager).execute(CATEGORY_NUM);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                dismissDialog();
                try {
                    JSONObject objTab = new JSONObject(arg0.result);
                    ArrayList<NewsSubTab> tabInfo = ServerData2ClientData.jsonArraySubTabNews(objTab);
                    // When Utils.isEmpty reports the parsed list empty, nothing further happens:
                    // no pages are built, nothing is saved and the fallback task is not started.
                    if (!Utils.isEmpty(tabInfo)) {
                        createFragment(tabInfo);
                        new SaveTabTask(activity, CATEGORY_NUM).execute(tabInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Routing a parse error through onFailure dismisses the dialog and starts the
                    // fallback task, just as a network failure does.
                    onFailure(null, e.getMessage());
                }
            }
        });

    }

    /**
     * Builds one page per tab in the given order, except that tabs with a non-empty headline list
     * are moved to the front. Each page is an anonymous NewsListFragment or HeadlineFragment that
     * captures its tab's catid and data in final locals.
     */
    private void createFragment(List<NewsSubTab> tabInfo) {
        if (!Utils.isEmpty(tabInfo)) {
            List<FragmentVo> listFrag = new ArrayList<FragmentVo>();
            for (int i = 0; i < tabInfo.size(); i++) {
                // A tab with an empty headline list gets a plain list page, seeded with the tab's
                // news as its first page.
                if (Utils.isEmpty(tabInfo.get(i).getHdList())) {
                    FragmentVo fragVo = new FragmentVo();
                    fragVo.setTitle(tabInfo.get(i).getSubTab().getTitle());
                    @SuppressWarnings("deprecation")
                    final int catId = tabInfo.get(i).getSubTab().getCatid();
                    final List<News> tabNews = tabInfo.get(i).getNewsList();
                    // The anonymous subclass fills NewsListFragment's two abstract methods with
                    // the captured catid and news list.
                    fragVo.setFrag(new NewsListFragment() {
                        @Override
                        public int catId() {
                            return catId;
                        }

                        @Override
                        public List<News> getFirstPageData() {
                            return tabNews;
                        }
                    });
                    listFrag.add(fragVo);
                } else {
                    FragmentVo fragVo = new FragmentVo();
                    fragVo.setTitle(tabInfo.get(i).getSubTab().getTitle());
                    @SuppressWarnings("deprecation")
                    final int catId = tabInfo.get(i).getSubTab().getCatid();
                    final NewsSubTab tab = tabInfo.get(i);
                    fragVo.setFrag(new HeadlineFragment() {
                        @Override
                        public int catId() {
                            return catId;
                        }

                        @Override
                        public NewsSubTab tab() {
                            return tab;
                        }
                    });
                    // Inserting at index 0 puts headline pages first but reverses their relative
                    // order; tabs A(list), B(headline), C(list), D(headline) end up as D, B, A, C.
                    listFrag.add(0, fragVo);
                }
            }
            mAdapter.addFragments(listFrag);
            // Called after the fragments are added, so the strip builds its tabs from the filled
            // adapter.
            tabStrip.setViewPager(mViewPager);
            isInitSuccess = true;
            tabStrip.setVisibility(View.VISIBLE);
        } else {
            toast("加载失败");
        }
    }

    @Override
    public void onStart() {
        if (mAdapter != null) {
            // Refreshes the pager adapter each time the fragment starts, once setListener has
            // created it.
            mAdapter.notifyDataSetChanged();
        }
        super.onStart();
    }

    @Override
    protected int setLayoutResID() {
        return R.layout.fragment_info;
    }

    @Override
    protected void setListener() {
        tabStrip.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
        tabStrip.setTextColor(getResources().getColor(R.color.tab_text_color));
        tabStrip.setTextSize(34);
        mAdapter = new NewsFragmentPagerAdapter(activity.getSupportFragmentManager(), new ArrayList<FragmentVo>());
        mViewPager.setAdapter(mAdapter);
        initData();
    }

    private String getInitTabUrl() {
        return "http://news.portal.example/index.php?m=content&c=mobile&a=get_news&act=flash_news&huaxiwin=huaxiwin&client_version=2.3";
    }
}
