/*
 * Checks the 新闻, 资讯 and 视觉 sections against a local HTTP server held by the TestServer rule. Each
 * test can stop that server, restart it from a JSON file, or switch it to answering HTML.
 * mainWithTabs builds MainActivity and waits for section 0's tabs, and section picks a left-menu
 * row and waits for its fragment's view. The list helpers find News by id among rows that also
 * include headers and footers. pull and scrollToEnd drive refresh and paging the way a user's
 * finger would. rows counts matching database rows and is polled through Await.until, because the
 * counts are only expected to reach their value some time after the screen updates.
 */
package com.obdatia.hxdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.obdatia.hxdsb.activity.NewsDetail;
import com.obdatia.hxdsb.activity.PicNewsDetail;
import com.obdatia.hxdsb.adapter.NewsFragmentPagerAdapter;
import com.obdatia.hxdsb.fragment.news.HeadlineFragment;
import com.obdatia.hxdsb.fragment.news.NewsFragment;
import com.obdatia.hxdsb.fragment.news.NewsListFragment;
import com.obdatia.hxdsb.fragment.view.GridFragment;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.ServerData2ClientData;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.NewsSubTab;
import com.obdatia.hxdsb.vo.Picture;
import com.obdatia.hxdsb.vo.SubTab;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;

import android.content.Intent;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The sections 新闻, 资讯 and 视觉 against the news server replacement. */
@RunWith(RobolectricTestRunner.class)
public class NewsSectionsTest {
    @Rule
    public final TestServer server = new TestServer();

    /**
     * The info and view sections use the same pager id as the news section, so this helper works
     * on any section's root view.
     */
    static NewsFragmentPagerAdapter pagerOf(View section) {
        ViewPager pager = (ViewPager) section.findViewById(R.id.fragment_info_viewpager);
        return (NewsFragmentPagerAdapter) pager.getAdapter();
    }

    /**
     * Returns once section 0's pager holds at least one tab.
     */
    static MainActivity mainWithTabs() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> pagerOf(main.findViewById(R.id.content)).getCount() > 0);
        return main;
    }

    /** The list's News items, in order, without header and footer rows. */
    static int newsCount(AdapterView<?> list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header and footer rows return items that are not News, so only real news rows are
            // counted.
            n += list.getAdapter().getItem(i) instanceof News ? 1 : 0;
        }
        return n;
    }

    /**
     * Returns the adapter position of the News with this id. Positions include header rows, so
     * they can differ from indexes in the news data. Throws when no such item is present.
     */
    static int positionOf(AdapterView<?> list, long id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof News && ((News) item).getId() == id) {
                return i;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /**
     * Builds a row for the item and clicks it with the item's id. The row is returned so the test
     * can check its look after the click, such as the greyed title.
     */
    static View click(AdapterView<?> list, long id) {
        int position = positionOf(list, id);
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, id);
        return row;
    }

    /** A finger dragging the list down from its top, then letting go. */
    static void pull(View ptr) {
        // Starts 20 px from the top at mid-width and moves down 50 px every 10 ms, twelve times,
        // to y=620, then lifts there: a 600 px pull.
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 12; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 20 + i * 50, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, x, 620, 0));
    }

    /** What a user's scroll to the end does: the last row shows and the scroll stops. */
    static void scrollToEnd(PullToRefreshAdapterViewBase<?> ptr) {
        // Calls the pull-to-refresh view's own listener methods directly. They report the last of
        // total rows as the one visible row, then report that scrolling has stopped.
        AbsListView list = (AbsListView) ptr.getRefreshableView();
        int total = list.getAdapter().getCount();
        ptr.onScroll(list, total - 1, 1, total);
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void newsTabsHeadlineFirstPagingRefreshAndSaving() throws Exception {
        MainActivity main = mainWithTabs();
        NewsFragmentPagerAdapter tabs = pagerOf(main.findViewById(R.id.content));
        // Section 0 is expected with two tabs: 要闻 first as a HeadlineFragment, then 本地 as a plain
        // list.
        assertEquals(2, tabs.getCount());
        assertEquals("要闻", tabs.getPageTitle(0));
        assertTrue(tabs.getItem(0) instanceof HeadlineFragment);
        assertEquals("本地", tabs.getPageTitle(1));
        assertTrue(tabs.getItem(1) instanceof NewsListFragment);
        Fragment headline = tabs.getItem(0);
        PullToRefreshAdapterViewBase<ListView> ptr = (PullToRefreshAdapterViewBase<ListView>) headline.getView()
                .findViewById(R.id.news_list);
        ListView list = ptr.getRefreshableView();
        // The headline tab's first page holds 20 news above its slideshow container, and the local
        // tab holds 6.
        assertEquals(20, newsCount(list));
        assertNotNull(headline.getView().findViewById(R.id.vpAdv));
        ListView local = (ListView) tabs.getItem(1).getView().findViewById(android.R.id.list);
        assertEquals(6, newsCount(local));

        // The test opens the same file the app writes to. Tabs of category 1 and the news saved
        // under belong 101 are expected there eventually, so they are awaited.
        DbUtils db = DbUtils.create(main, InitUtil.getDbFolderPath(main), "hxdsb.db");
        Await.until(() -> rows(db, Selector.from(SubTab.class).where("categoryNum", "=", 1)) == 2
                && rows(db, Selector.from(News.class).where("belong", "=", 101)) == 2);

        // The footer is a row inside the list itself, so findViewById on the list finds it.
        TextView footer = (TextView) list.findViewById(R.id.listview_foot_more);
        // Reaching the end loads page 2, which brings the list to 25 news. The footer then reads
        // 无更多数据 and 25 rows are stored for catid 101.
        scrollToEnd(ptr);
        Await.until(() -> newsCount(list) == 25);
        assertEquals("无更多数据", footer.getText().toString());
        Await.until(() -> rows(db, Selector.from(News.class).where("catid", "=", 101)) == 25);
        // Reaching the end again after the last page must not add rows. Await.until(() -> true)
        // runs exactly one 10 ms looper step, so any load started by mistake would get a chance to
        // land.
        scrollToEnd(ptr);
        Await.until(() -> true);
        assertEquals(25, newsCount(list));

        // Pulling down reloads page 1. The list drops back to 20 news and the footer text is
        // cleared.
        pull(ptr);
        Await.until(() -> newsCount(list) == 20);
        assertEquals("", footer.getText().toString());
        // The latest page replaces the category's stored rows.
        Await.until(() -> rows(db, Selector.from(News.class).where("catid", "=", 101)) == 20);
    }

    /**
     * Counts the rows that match selector. A null result from findAll counts as 0, and any
     * database error fails the test.
     */
    static int rows(DbUtils db, Selector selector) {
        try {
            List<?> found = db.findAll(selector);
            return found == null ? 0 : found.size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
    /**
     * Taps menu row position with a null row view. It then waits until the content shows a
     * fragment that already has its view, because callers read getView() at once.
     */
    static Fragment section(MainActivity main, int position) {
        ListView menu = (ListView) main.findViewById(R.id.left_menu_list);
        menu.performItemClick(null, position, position);
        Await.until(() -> MainScreenTest.shownContent(main) != null
                && MainScreenTest.shownContent(main).getView() != null);
        return MainScreenTest.shownContent(main);
    }

    @Test
    public void withoutServerSavedTabsShowAndNothingSavedToastsThenRetries() throws Exception {
        // The server is stopped before the app starts and nothing has been saved yet. The load is
        // expected to fail with the network toast and leave the pager empty.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Await.until(() -> "请检查网络设置或稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        View content = main.findViewById(R.id.content);
        assertEquals(0, pagerOf(content).getCount());

        // After the server restarts from the stub file, choosing section 0 again retries the load
        // and saves both tabs under category 1.
        server.start(new File("stubs/data/news.json"));
        section(main, 0);
        Await.until(() -> pagerOf(content).getCount() == 2);
        DbUtils db = DbUtils.create(main, InitUtil.getDbFolderPath(main), "hxdsb.db");
        Await.until(() -> rows(db, Selector.from(SubTab.class).where("categoryNum", "=", 1)) == 2);

        // A new MainActivity, with the server down again, is expected to build both tabs from the
        // rows saved above: 要闻 first, and 6 local news.
        server.stop();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsFragmentPagerAdapter saved = pagerOf(offline.findViewById(R.id.content));
        Await.until(() -> saved.getCount() == 2);
        assertEquals("要闻", saved.getPageTitle(0));
        assertTrue(saved.getItem(0) instanceof HeadlineFragment);
        assertEquals(6, ((NewsListFragment) saved.getItem(1)).getFirstPageData().size());
    }

    @Test
    public void infoSectionLoadsItsOwnCategoryOnTheChoiceAfterAFailedLoad() throws Exception {
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This first toast comes from section 0's failed start. It is reset so that the toast
        // checked next is the info section's own failure.
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        ShadowToast.reset();
        Fragment info = section(main, 1);
        Await.until(() -> "请检查网络设置或稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        NewsFragmentPagerAdapter tabs = pagerOf(info.getView());
        assertEquals(0, tabs.getCount());

        // Choosing 资讯 again after the server is back loads category 2's tabs, 生活 and 消费, rather
        // than section 0's tabs, and saves them under category number 2.
        server.start(new File("stubs/data/news.json"));
        section(main, 1);
        Await.until(() -> tabs.getCount() == 2);
        assertEquals("生活", tabs.getPageTitle(0));
        assertTrue(tabs.getItem(0) instanceof HeadlineFragment);
        assertEquals("消费", tabs.getPageTitle(1));
        DbUtils db = DbUtils.create(main, InitUtil.getDbFolderPath(main), "hxdsb.db");
        Await.until(() -> rows(db, Selector.from(SubTab.class).where("categoryNum", "=", 2)) == 2);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void viewGridsPageRefreshAndOpenPictureSets() throws Exception {
        MainActivity main = mainWithTabs();
        Fragment views = section(main, 2);
        NewsFragmentPagerAdapter tabs = pagerOf(views.getView());
        Await.until(() -> tabs.getCount() == 2);
        assertEquals("图片", tabs.getPageTitle(0));
        // The 图片 tab is a GridFragment whose grid starts with 20 cells.
        GridFragment grid = (GridFragment) tabs.getItem(0);
        Await.until(() -> grid.getView() != null);
        PullToRefreshAdapterViewBase<GridView> ptr = (PullToRefreshAdapterViewBase<GridView>) grid.getView()
                .findViewById(R.id.pull_refresh_grid);
        GridView cells = ptr.getRefreshableView();
        assertEquals(20, cells.getAdapter().getCount());
        scrollToEnd(ptr);
        // Reaching the end again while page 2 is on its way asks for nothing more.
        scrollToEnd(ptr);
        // Page 2 adds 2 cells, for 22. Reaching the end once more toasts 无更多数据 and adds nothing.
        Await.until(() -> cells.getAdapter().getCount() == 22);
        scrollToEnd(ptr);
        Await.until(() -> "无更多数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(22, cells.getAdapter().getCount());
        // A pull refresh reloads page 1, so the grid drops back to 20 cells.
        pull(ptr);
        Await.until(() -> cells.getAdapter().getCount() == 20);

        // Tapping cell 0 is expected to start PicNewsDetail with set 3001 under extra "0", holding
        // 3 pictures. The 3 pictures are also stored under newsId 3001.
        cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
        Intent opened = awaitStarted(main);
        assertEquals(PicNewsDetail.class.getName(), opened.getComponent().getClassName());
        News set = (News) opened.getSerializableExtra("0");
        assertEquals(3001, set.getId());
        assertEquals(3, set.getPicList().size());
        DbUtils db = DbUtils.create(main, InitUtil.getDbFolderPath(main), "hxdsb.db");
        Await.until(() -> rows(db, Selector.from(Picture.class).where("newsId", "=", 3001)) == 3);

        // With the server stopped, cell 0 still opens with its 3 pictures from the stored rows.
        // Cell 1 was never opened, so the toast 获取详情失败 is expected.
        server.stop();
        cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
        opened = awaitStarted(main);
        assertEquals(3, ((News) opened.getSerializableExtra("0")).getPicList().size());
        cells.performItemClick(cells.getAdapter().getView(1, null, cells), 1, 1);
        Await.until(() -> "获取详情失败".equals(ShadowToast.getTextOfLatestToast()));
        // Saved pictures whose article row is gone.
        db.delete(News.class, WhereBuilder.b("id", "=", 3001));
        ShadowToast.reset();
        cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
        Await.until(() -> "获取详情失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void viewSectionShowsTheSavedTabsWhenTheAnswerIsNoJson() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsFragmentPagerAdapter tabs = pagerOf(section(main, 2).getView());
        Await.until(() -> tabs.getCount() == 2);
        DbUtils db = DbUtils.create(main, InitUtil.getDbFolderPath(main), "hxdsb.db");
        Await.until(() -> rows(db, Selector.from(SubTab.class).where("categoryNum", "=", 3)) == 2);

        // The server now answers HTML. A new MainActivity's view section is expected to fall back
        // to the 2 saved tabs.
        server.startAnsweringHtml();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        NewsFragmentPagerAdapter saved = pagerOf(section(again, 2).getView());
        Await.until(() -> saved.getCount() == 2);
        assertEquals("图片", saved.getPageTitle(0));
    }

    @Test
    public void subTabNewsWithANullFavoriteKeepTheirList() throws Exception {
        // A favorite field that is JSON null must not drop the news from its tab's list.
        List<NewsSubTab> tabs = ServerData2ClientData.jsonArraySubTabNews(new JSONObject(
                "{\"result\": true, \"data\": [{\"catid\": 101, \"news\": [{\"id\": 1001, \"favorite\": null}]}]}"));
        assertEquals(1, tabs.get(0).getNewsList().size());
    }

    /**
     * getNextStartedActivity pops the intent, so the one-slot array keeps what the lambda pulled.
     * Polling also covers starts that happen only after background work.
     */
    static Intent awaitStarted(Activity from) {
        Intent[] started = new Intent[1];
        Await.until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void tappedItemsAreRoutedByTypeAndGreyed() {
        MainActivity main = mainWithTabs();
        NewsFragmentPagerAdapter tabs = pagerOf(main.findViewById(R.id.content));
        ListView local = (ListView) tabs.getItem(1).getView().findViewById(android.R.id.list);

        // Tapping article 1101 greys its title to #999999 and starts NewsDetail with that news.
        // Picture set 1104's start is awaited rather than read at once.
        View row = click(local, 1101);
        assertEquals(Color.parseColor("#999999"),
                ((TextView) row.findViewById(R.id.news_title)).getCurrentTextColor());
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), article.getComponent().getClassName());
        assertEquals(1101, ((News) article.getSerializableExtra("0")).getId());

        click(local, 1104);
        Intent pictures = awaitStarted(main);
        assertEquals(PicNewsDetail.class.getName(), pictures.getComponent().getClassName());
        assertEquals(3, ((News) pictures.getSerializableExtra("0")).getPicList().size());
    }

    @Test
    public void slideshowPagesThroughHeadlinesAndOpensOne() {
        MainActivity main = mainWithTabs();
        Fragment headline = pagerOf(main.findViewById(R.id.content)).getItem(0);
        ViewPager slides = (ViewPager) headline.getView().findViewById(R.id.vpAdv);
        ViewGroup dots = (ViewGroup) headline.getView().findViewById(R.id.viewGroup);
        // There are two headline slides, each with a dot. The selected dot uses shape_hd_sel and
        // the others use shape_hd_unsel.
        assertEquals(2, slides.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        assertEquals(R.drawable.shape_hd_sel, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        slides.setCurrentItem(1);
        Await.until(() -> slides.getCurrentItem() == 1);
        assertEquals(R.drawable.shape_hd_sel, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.shape_hd_unsel, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // Only pages that the pager has laid out as children can be clicked. The page titled 要闻02
        // is expected to open news 1002.
        for (int i = 0; i < slides.getChildCount(); i++) {
            View page = slides.getChildAt(i);
            if (((TextView) page.findViewById(R.id.adv_title)).getText().toString().equals("要闻02")) {
                page.performClick();
            }
        }
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), article.getComponent().getClassName());
        assertEquals(1002, ((News) article.getSerializableExtra("0")).getId());
    }
}
