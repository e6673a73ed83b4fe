/*
 * Robolectric tests of the main screen's nearby section (section 3). A GPS fix is planted through
 * the LocationManager shadow, the section loads nearby news from the TestServer, and the tests
 * work its distance and time popups, pull-to-refresh, paging, the Chengdu fallback and the address
 * book activity. Lists are compared by the ids of their News items in adapter order, and each
 * change is awaited with Await.until because loading runs in the background.
 */
package com.obdatia.hxdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.hxdsb.activity.AddressListActivity;
import com.obdatia.hxdsb.vo.News;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 身旁: location, nearby news, filters and the address book. */
@RunWith(RobolectricTestRunner.class)
public class AroundTest {
    @Rule
    public final TestServer server = new TestServer();

    /**
     * Both permissions are granted before each test, so location access is allowed when the
     * section starts.
     */
    @Before
    public void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device's fix at 天府广场 (Robolectric's geocoder knows no address for it). */
    static void fixAtTianfuSquare() {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.6632);
        // Article 1106 lies at or next to this point in the stub data, which is why its distance
        // reads "0米".
        fix.setLongitude(104.0730);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    static List<Long> ids(ListView list) {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only News entries count, so the header, footer and any other adapter items are left
            // out of the id list.
            if (list.getAdapter().getItem(i) instanceof News) {
                ids.add(((News) list.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    static Fragment around(MainActivity main) {
        return NewsSectionsTest.section(main, 3);
    }

    static void choose(View button, int position) {
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.fragment_arount_popup);
        // A row is made with getView to stand as the clicked view, and position doubles as the row
        // id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
    }

    @Test
    public void locatedNewsWithDistancesFiltersOrderRefreshAndPaging() {
        fixAtTianfuSquare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = around(main).getView();
        PullToRefreshListView ptr = (PullToRefreshListView) view.findViewById(R.id.news_list);
        ListView list = ptr.getRefreshableView();
        Await.until(() -> ids(list).equals(Arrays.asList(1106L)));
        // The item's distance is shown in 米, while the filter label later reads " M".
        assertEquals("0米", ((News) list.getAdapter().getItem(NewsSectionsTest.positionOf(list, 1106))).getDistance());

        // Index 2 sets the range the label shows as "2000 M" and brings 1101 and 1102 into range;
        // index 3 widens it enough to add 1105.
        choose(view.findViewById(R.id.fragment_around_distance), 2);
        Await.until(() -> ids(list).equals(Arrays.asList(1101L, 1102L, 1106L)));
        assertEquals("2000 M", ((TextView) view.findViewById(R.id.fragment_around_distance)).getText().toString());
        choose(view.findViewById(R.id.fragment_around_distance), 3);
        Await.until(() -> ids(list).equals(Arrays.asList(1101L, 1102L, 1105L, 1106L)));
        // Index 1 of the time popup reorders the same four items and moves 1106 to the front, so
        // this filter sorts rather than removes.
        choose(view.findViewById(R.id.fragment_around_time), 1);
        Await.until(() -> ids(list).equals(Arrays.asList(1106L, 1101L, 1102L, 1105L)));

        NewsSectionsTest.pull(ptr);
        Await.until(() -> !ptr.isRefreshing());
        assertEquals(Arrays.asList(1106L, 1101L, 1102L, 1105L), ids(list));
        TextView footer = (TextView) list.findViewById(R.id.listview_foot_more);
        NewsSectionsTest.scrollToEnd(ptr);
        // The footer text changes to "无更多数据" once paging finds nothing more, and the list keeps
        // its four items.
        Await.until(() -> "无更多数据".equals(footer.getText().toString()));
        assertEquals(4, ids(list).size());

        server.stop();
        choose(view.findViewById(R.id.fragment_around_distance), 0);
        // The loading dialog shows while the failing request runs and closes when it gives up.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The nearby news saved by the last load, not the server's one item within 500 M.
        assertEquals(Arrays.asList(1106L, 1101L, 1102L, 1105L), ids(list));
    }

    @Test
    public void refreshAfterPagingPagesOnFromPageTwo() throws Exception {
        // Every article is moved onto the fix, so all of them are in range, giving enough items
        // for two pages of 20.
        server.start(data -> {
            for (JsonElement a : data.getAsJsonArray("articles")) {
                a.getAsJsonObject().addProperty("lat", 30.6632);
                a.getAsJsonObject().addProperty("lng", 104.0730);
            }
        });
        fixAtTianfuSquare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) around(main).getView().findViewById(R.id.news_list);
        ListView list = ptr.getRefreshableView();
        Await.until(() -> ids(list).size() == 20);
        NewsSectionsTest.scrollToEnd(ptr);
        Await.until(() -> ids(list).size() == 40);
        List<Long> twoPages = ids(list);
        NewsSectionsTest.pull(ptr);
        Await.until(() -> ids(list).size() == 20);
        NewsSectionsTest.scrollToEnd(ptr);
        Await.until(() -> ids(list).size() == 40);
        // The second scroll must fetch page 2 again: if the refresh had left the page counter at
        // 2, page 3 would load and the list would differ from twoPages.
        assertEquals(twoPages, ids(list));
    }

    @Test
    public void withoutFixChengduIsUsedAndWithoutServerNothingSavedFails() throws Exception {
        // With no server and no planted fix, the section falls back to Chengdu and then fails to
        // load news; both toasts are checked.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        around(main);
        Await.until(() -> "获取新闻失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("定位失败,设置当前位置为成都"));

        // Restarting from the stub file gives the section data again, and relocating from the
        // loc_bar popup reloads it.
        server.start(new File("stubs/data/news.json"));
        View view = MainScreenTest.shownContent(main).getView();
        ListView list = ((PullToRefreshListView) view.findViewById(R.id.news_list)).getRefreshableView();
        view.findViewById(R.id.loc_bar).performClick();
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        bar.getContentView().findViewById(R.id.btn_reloc).performClick();
        // The Chengdu fallback yields the same single article 1106 as a fix at 天府广场 does, and the
        // address reads 四川成都.
        Await.until(() -> ids(list).equals(Arrays.asList(1106L)));
        assertEquals("四川成都", ((TextView) view.findViewById(R.id.current_addr)).getText().toString());
    }

    @Test
    public void anAnswerThatIsNoJsonFailsAsNoServerDoes() throws Exception {
        // The server answers with HTML instead of JSON, and the section shows the same failure
        // toast as with no server at all.
        server.startAnsweringHtml();
        fixAtTianfuSquare();
        around(Robolectric.buildActivity(MainActivity.class).setup().get());
        Await.until(() -> "获取新闻失败,请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    static List<String> rows(AddressListActivity book) {
        ViewGroup container = (ViewGroup) book.findViewById(R.id.container);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.title)).getText() + ":"
                    + ((TextView) row.findViewById(R.id.desc)).getText());
        }
        return rows;
    }

    @Test
    public void addressBookSuggestsUploadsSavesAndPicksAnAddress() {
        fixAtTianfuSquare();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View view = around(main).getView();
        ListView list = ((PullToRefreshListView) view.findViewById(R.id.news_list)).getRefreshableView();
        Await.until(() -> ids(list).equals(Arrays.asList(1106L)));
        view.findViewById(R.id.loc_bar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_addr_book)
                .performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        AddressListActivity book = Robolectric.buildActivity(AddressListActivity.class, request).setup().get();
        // Five fixed slots (home, company and three new addresses) all start unset.
        assertEquals(Arrays.asList("我的家:未设置", "我的公司:未设置", "新地址1:未设置",
                "新地址2:未设置", "新地址3:未设置"), rows(book));

        ViewGroup container = (ViewGroup) book.findViewById(R.id.container);
        container.getChildAt(1).performClick();
        assertEquals("请先设置地理位置", ShadowToast.getTextOfLatestToast());
        container.getChildAt(0).findViewById(R.id.btn_setting).performClick();
        AutoCompleteTextView edit = (AutoCompleteTextView) container.getChildAt(0).findViewById(R.id.edit_desc);
        edit.setText("武侯");
        // Suggestions arrive asynchronously, so the wait is for an adapter holding exactly one
        // entry for the typed 武侯.
        Await.until(() -> edit.getAdapter() != null && edit.getAdapter().getCount() == 1);
        assertEquals("成都市武侯区武侯祠", edit.getAdapter().getItem(0));
        edit.setText("成都市武侯区武侯祠");
        // Commit uploads the typed address; the success toast is awaited because it comes after
        // the server answers, and the row then shows the address.
        book.findViewById(R.id.btn_commit).performClick();
        Await.until(() -> "提交地址信息成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("我的家:成都市武侯区武侯祠", rows(book).get(0));

        // A new instance built from the same request still shows the address, so it was saved, not
        // only held in the first screen.
        AddressListActivity reopened = Robolectric.buildActivity(AddressListActivity.class, request).setup().get();
        assertEquals("我的家:成都市武侯区武侯祠", rows(reopened).get(0));
        ((ViewGroup) reopened.findViewById(R.id.container)).getChildAt(0).performClick();
        assertTrue(reopened.isFinishing());
        // Picking the set row finishes the book with a result carrying the address's coordinates,
        // such as latitude 30.6460.
        Intent picked = shadowOf(reopened).getResultIntent();
        assertEquals(30.6460, picked.getDoubleExtra("latitude", 0), 1e-6);
        // Handing the result to main reloads the section around the picked point: only 1105 is
        // then in range, and the address label shows the slot's title 我的家.
        shadowOf(main).receiveResult(request, shadowOf(reopened).getResultCode(), picked);
        Await.until(() -> ids(list).equals(Arrays.asList(1105L)));
        assertEquals("我的家", ((TextView) view.findViewById(R.id.current_addr)).getText().toString());
    }
}
