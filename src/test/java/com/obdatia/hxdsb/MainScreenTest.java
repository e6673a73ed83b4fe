/*
 * Drives the app's start and main screen under Robolectric. Each test builds activities with
 * Robolectric.buildActivity(...).setup(), acts on views directly or through made-up touch events,
 * and then advances the main looper so that posted work and animations run. follow reads the next
 * intent a screen started and builds that activity from it, so flows chain from WelcomeActivity to
 * GuideActivity to MainActivity. swipeLeft and settleDrawer call computeScroll in a loop with 16
 * ms looper steps, because no frames are drawn here. shownContent finds the visible fragment in
 * the content container, and NewsSectionsTest reuses it. The saved-tabs test runs SaveTabTask to
 * its end before CreateNewsFragmentTask starts, waiting for each one with Await.until.
 */
package com.obdatia.hxdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.obdatia.hxdsb.activity.GuideActivity;
import com.obdatia.hxdsb.activity.MyCollect;
import com.obdatia.hxdsb.activity.Settings;
import com.obdatia.hxdsb.activity.WelcomeActivity;
import com.obdatia.hxdsb.adapter.NewsFragmentPagerAdapter;
import com.obdatia.hxdsb.application.HXDSBApplication;
import com.obdatia.hxdsb.fragment.around.AroundFragment;
import com.obdatia.hxdsb.fragment.info.InfoFragment;
import com.obdatia.hxdsb.fragment.news.HeadlineFragment;
import com.obdatia.hxdsb.fragment.news.NewsFragment;
import com.obdatia.hxdsb.fragment.news.NewsListFragment;
import com.obdatia.hxdsb.fragment.view.ViewFragment;
import com.obdatia.hxdsb.task.CreateNewsFragmentTask;
import com.obdatia.hxdsb.task.SaveTabTask;
import com.obdatia.hxdsb.util.AppUtils;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.SpUtil;
import com.obdatia.hxdsb.vo.FragmentVo;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.NewsSubTab;
import com.obdatia.hxdsb.vo.SubTab;
import com.obdatia.hxdsb.widget.CustomDrawerLayout;
import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Build and start: the start, the main screen's menus, back, and the saved tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Pops the next started intent from the shadow of from, so each started intent can be followed
     * only once. It fails if nothing was started or the intent targets another class. Otherwise it
     * builds and sets up the expected activity with that very intent, so the intent's extras reach
     * it.
     */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Fakes a leftward drag that starts 10 px inside the right edge at mid-height. Ten moves
     * follow 10 ms apart, each 6% of the width further left, then the finger lifts at 120 ms. For
     * example, with a width of 1000 the finger goes down at x=990, moves to 930, 870 … 390, and
     * lifts at 390, 600 px left of where it started.
     */
    static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        float step = view.getWidth() * 0.06f;
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 10 * step, y, 0));
        // No frames are drawn here: the pager settles only as computeScroll is called.
        for (int i = 0; i < 60; i++) {
            view.computeScroll();
            // Each round advances looper time by 16 ms, so the 60 rounds give the scroller 960 ms
            // to finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void firstStartShowsGuideThenMainAndSecondStartGoesStraightToMain() throws Exception {
        // On a fresh app state the guide is still due, so needShowGuide starts out true.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(AppUtils.needShowGuide(welcome));
        // Puts an empty hxdsb.db in the app's database folder. Once the guide has finished, the
        // test expects this file to be gone.
        File favorites = new File(InitUtil.getDbFolderPath(welcome), "hxdsb.db");
        favorites.getParentFile().mkdirs();
        assertTrue(favorites.createNewFile());
        // Three seconds of looper time let the delayed work posted by the welcome screen run
        // before follow reads the intent it started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        GuideActivity guide = follow(welcome, GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
        // The guide has 3 pages. Two swipes move from page 0 to page 2, the last page, and the
        // screen must still be open there.
        assertEquals(3, pager.getAdapter().getCount());
        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(guide.isFinishing());
        // One more left swipe on the last page is what the test expects to finish the guide and
        // start MainActivity.
        swipeLeft(pager);
        assertTrue(guide.isFinishing());
        assertFalse(favorites.exists());
        follow(guide, MainActivity.class);
        // After the guide the flag reads false. The second WelcomeActivity below therefore starts
        // MainActivity directly, with no guide.
        assertFalse(AppUtils.needShowGuide(guide));

        WelcomeActivity second = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        follow(second, MainActivity.class);
    }

    /**
     * Returns the first fragment hosted in R.id.content that is visible, skipping null entries, or
     * null when no fragment there is shown.
     */
    static Fragment shownContent(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getId() == R.id.content && f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void leftMenuSwitchesSectionsAndKeepsEachFragment() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView menu = (ListView) main.findViewById(R.id.left_menu_list);
        assertEquals(4, menu.getAdapter().getCount());
        // titles and sections are index-aligned: entry i of each belongs to menu row i.
        String[] titles = { "新闻", "资讯", "视觉", "身旁" };
        Class<?>[] sections = { NewsFragment.class, InfoFragment.class, ViewFragment.class, AroundFragment.class };
        RelativeLayout bar = (RelativeLayout) main.getActionBar().getCustomView();
        TextView title = (TextView) bar.getChildAt(1);
        View logo = bar.getChildAt(2);
        Fragment[] shown = new Fragment[4];
        // Walks the rows from last to first. Each of the sections 3, 2 and 1 is shown once, and
        // section 0 is chosen last.
        for (int i = 3; i >= 0; i--) {
            // getView builds a fresh row for position i only so its title can be read.
            // performItemClick then runs the list's click listener as a tap on row i would.
            View row = menu.getAdapter().getView(i, null, menu);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.item_left_menu_title)).getText().toString());
            menu.performItemClick(row, i, i);
            // idle runs the posted fragment transaction before shownContent looks for the visible
            // fragment.
            shadowOf(Looper.getMainLooper()).idle();
            shown[i] = shownContent(main);
            assertTrue(sections[i].isInstance(shown[i]));
            // Only section 0 shows the logo, child 2 of the custom bar. Every other section hides
            // it and shows its own title in child 1.
            assertEquals(i == 0, logo.getVisibility() == View.VISIBLE);
            assertEquals(i != 0, title.getVisibility() == View.VISIBLE);
            if (i != 0) {
                assertEquals(titles[i], title.getText().toString());
            }
        }
        // Choosing section 2 again, twice and with a null row view, must show the very instance
        // saved in shown[2]. A section's fragment is kept, not rebuilt.
        menu.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown[2], shownContent(main));
        menu.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown[2], shownContent(main));
    }

    /**
     * Lets the drawer's slide finish: 100 rounds of computeScroll with 16 ms of looper time each,
     * 1.6 s in all.
     */
    private static void settleDrawer(CustomDrawerLayout drawer) {
        for (int i = 0; i < 100; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    @Test
    public void rightDrawerOpensClosesAndLeadsToFavoritesAndSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CustomDrawerLayout drawer = (CustomDrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer button is child 3 of the custom action bar. The drawer panel checked below is
        // the view R.id.left_main.
        View drawerButton = ((RelativeLayout) main.getActionBar().getCustomView()).getChildAt(3);
        View rightMenu = main.findViewById(R.id.left_main);
        // The button toggles: one press opens the drawer and the next press closes it.
        drawerButton.performClick();
        settleDrawer(drawer);
        assertTrue(drawer.isDrawerOpen(rightMenu));
        drawerButton.performClick();
        settleDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(rightMenu));

        drawerButton.performClick();
        settleDrawer(drawer);
        // The favorites entry both closes the open drawer and starts MyCollect.
        main.findViewById(R.id.right_menu_collect).performClick();
        settleDrawer(drawer);
        assertFalse(drawer.isDrawerOpen(rightMenu));
        follow(main, MyCollect.class);

        // follow has already consumed the MyCollect intent, so the next started intent read here
        // comes from the settings entry.
        main.findViewById(R.id.right_menu_settings).performClick();
        Settings settings = follow(main, Settings.class);
        assertNotNull(settings.findViewById(R.id.settings_push));
        // A fresh settings screen is expected to show 中 as the font size.
        assertEquals("中", ((TextView) settings.findViewById(R.id.settings_typeface)).getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryActivity() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // collect is built after main. It stays the application's current activity even after a
        // second MyCollect is created and destroyed.
        Activity collect = Robolectric.buildActivity(MyCollect.class).setup().get();
        // A screen that was closed leaves the application's stack.
        Robolectric.buildActivity(MyCollect.class).setup().destroy();
        assertSame(collect, HXDSBApplication.APP.currActivity());
        // The two presses come back to back with no looper time between them, so both fall inside
        // the window. The first press is consumed, shows the toast and keeps main open. The second
        // finishes main and also collect, which main never started.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        assertTrue(collect.isFinishing());
    }

    /**
     * Builds a News whose description repeats its title. Each catid here matches the catid of the
     * SubTab the news belongs to.
     */
    private static News news(long id, long catid, String title) {
        News n = new News();
        n.setId(id);
        n.setCatid(catid);
        n.setTitle(title);
        n.setDescription(title);
        return n;
    }

    @Test
    public void savedTabsAreBuiltWithoutNetworkHeadlineTabsFirst() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // plain has no headline items and two news; headline has one headline item and one news.
        // They are passed plain first, yet the headline tab is expected at position 0.
        NewsSubTab plain = new NewsSubTab();
        SubTab plainTab = new SubTab();
        plainTab.setCatid(11);
        plainTab.setTitle("本地");
        plain.setSubTab(plainTab);
        plain.setHdList(new ArrayList<News>());
        plain.setNewsList(Arrays.asList(news(1, 11, "a"), news(2, 11, "b")));
        NewsSubTab headline = new NewsSubTab();
        SubTab headlineTab = new SubTab();
        headlineTab.setCatid(12);
        headlineTab.setTitle("头条");
        headline.setSubTab(headlineTab);
        headline.setHdList(Arrays.asList(news(3, 12, "hd")));
        headline.setNewsList(Arrays.asList(news(4, 12, "c")));
        List<NewsSubTab> tabs = Arrays.asList(plain, headline);
        // 本地 is stored already, under another category and title: it moves to this one.
        SubTab stored = new SubTab();
        stored.setCatid(11);
        stored.setTitle("旧");
        stored.setCategoryNum(2);
        DbUtils.create(main, InitUtil.getDbFolderPath(main), "hxdsb.db").save(stored);
        // Stores the tabs for category number 1. The task runs on a background thread, so
        // Await.until keeps stepping the looper until its status reads FINISHED, which AsyncTask
        // sets only after onPostExecute.
        final SaveTabTask save = new SaveTabTask(main, 1);
        save.execute(tabs);
        Await.until(() -> save.getStatus() == android.os.AsyncTask.Status.FINISHED);

        // The pager is never attached to a window, so it gets a generated id for the fragment
        // adapter to use. The adapter starts with no tabs.
        ViewPager pager = new ViewPager(main);
        pager.setId(View.generateViewId());
        NewsFragmentPagerAdapter adapter = new NewsFragmentPagerAdapter(main.getSupportFragmentManager(),
                new ArrayList<FragmentVo>());
        pager.setAdapter(adapter);
        PagerSlidingTabStrip strip = new PagerSlidingTabStrip(main);
        // Category 1 is expected to be built from what was just saved, with no server in this
        // test.
        final CreateNewsFragmentTask create = new CreateNewsFragmentTask(main, strip, adapter, pager);
        create.execute(1);
        Await.until(() -> create.getStatus() == android.os.AsyncTask.Status.FINISHED);
        shadowOf(Looper.getMainLooper()).idle();
        // The static flag is expected to be set once the tabs are built.
        assertTrue(NewsFragment.isInitSuccess);
        assertEquals(2, adapter.getCount());
        assertEquals("头条", adapter.getPageTitle(0));
        assertTrue(adapter.getItem(0) instanceof HeadlineFragment);
        // The headline tab keeps its NewsSubTab with the single headline item hd. The local tab's
        // first page holds the two saved news a and b.
        assertEquals(1, ((HeadlineFragment) adapter.getItem(0)).tab().getHdList().size());
        assertEquals("本地", adapter.getPageTitle(1));
        assertEquals(2, ((NewsListFragment) adapter.getItem(1)).getFirstPageData().size());
        assertEquals(View.VISIBLE, strip.getVisibility());
    }
}
