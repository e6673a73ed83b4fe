/*
 * Opens reading screens directly through Robolectric.buildActivity, with intents made by extras,
 * and checks them against the TestServer rule. The screens covered are article detail with read
 * marking, favorites, comments, picture sets, topics and links. Content and pictures are checked
 * both while the server answers and after server.stop(), when stored rows are expected to be used.
 * db opens the hxdsb.db file the screens write to, and anything saved in the background is polled
 * with Await.until. confirm and longPress act out a user's tap on a dialog button and a finger
 * held on a row.
 */
package com.obdatia.hxdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obdatia.hxdsb.activity.ADVActivity;
import com.obdatia.hxdsb.activity.CommentAct;
import com.obdatia.hxdsb.activity.MyCollect;
import com.obdatia.hxdsb.activity.NewsDetail;
import com.obdatia.hxdsb.activity.PicNewsDetail;
import com.obdatia.hxdsb.activity.SpecialNewsActivity;
import com.obdatia.hxdsb.adapter.NewsAdapter;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.SpUtil;
import com.obdatia.hxdsb.vo.Comment;
import com.obdatia.hxdsb.vo.Content;
import com.obdatia.hxdsb.vo.FavoriteNews;
import com.obdatia.hxdsb.vo.News;
import com.obdatia.hxdsb.vo.Picture;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Reading: article, favorites, comments, picture set, topic and link. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    @Rule
    public final TestServer server = new TestServer();

    static News news(long id, long catid, String title) {
        News n = new News();
        n.setId(id);
        n.setCatid(catid);
        n.setTitle(title);
        n.setDescription(title);
        return n;
    }

    /**
     * Makes an intent for screen with each value as a serializable extra keyed by its position.
     * For example, extras(X, a, "Notify") puts a under "0" and "Notify" under "1".
     */
    static Intent extras(Class<?> screen, Serializable... values) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < values.length; i++) {
            intent.putExtra(String.valueOf(i), values[i]);
        }
        return intent;
    }

    /**
     * Opens hxdsb.db in the app's database folder, the file the screens save to.
     */
    static DbUtils db() {
        return DbUtils.create(RuntimeEnvironment.getApplication(),
                InitUtil.getDbFolderPath(RuntimeEnvironment.getApplication()), "hxdsb.db");
    }

    /**
     * Collects the text of each child of detail_content. Every child is cast to TextView, so the
     * test expects only text paragraphs there.
     */
    static List<String> paragraphs(NewsDetail detail) {
        LinearLayout content = (LinearLayout) detail.findViewById(R.id.detail_content);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            texts.add(((TextView) content.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void articleShowsDetailAtChosenSizeMarksReadStoresAndWorksOffline() throws Exception {
        // Stores font size 24 before the screen opens. The first paragraph's size in pixels,
        // divided by scaledDensity, must give 24 back within 0.01.
        new SpUtil(RuntimeEnvironment.getApplication()).setValue("fontSize", 24f);
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, extras(NewsDetail.class, news(1101, 102, "x")))
                .setup().get();
        Await.until(() -> paragraphs(detail).size() == 2);
        assertEquals("成都地铁新线开通，第一段。", paragraphs(detail).get(0));
        assertEquals("成都地铁新线开通", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("本报", ((TextView) detail.findViewById(R.id.detail_source)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.detail_date)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
        TextView first = (TextView) ((LinearLayout) detail.findViewById(R.id.detail_content)).getChildAt(0);
        assertEquals(24f, first.getTextSize() / detail.getResources().getDisplayMetrics().scaledDensity, 0.01);

        // A NewsAdapter built afterwards shows 1101, just opened, in grey #999999, and 1102, never
        // opened, in #333333.
        NewsAdapter list = new NewsAdapter(Arrays.asList(news(1101, 102, "read"), news(1102, 102, "unread")), detail,
                R.layout.item_news);
        assertEquals(Color.parseColor("#999999"),
                ((TextView) list.getView(0, null, null).findViewById(R.id.news_title)).getCurrentTextColor());
        assertEquals(Color.parseColor("#333333"),
                ((TextView) list.getView(1, null, null).findViewById(R.id.news_title)).getCurrentTextColor());
        // Both paragraphs of 1101 are expected to be saved as Content rows. A query error counts
        // as not saved yet.
        Await.until(() -> {
            try {
                List<Content> stored = db().findAll(Selector.from(Content.class).where("newsId", "=", 1101));
                return stored != null && stored.size() == 2;
            } catch (Exception e) {
                return false;
            }
        });

        // With the server stopped, 1101 is shown from its stored content. 1102 was never stored,
        // so it toasts the failure message.
        server.stop();
        NewsDetail offline = Robolectric.buildActivity(NewsDetail.class, extras(NewsDetail.class, news(1101, 102, "x")))
                .setup().get();
        Await.until(() -> paragraphs(offline).size() == 2);
        Robolectric.buildActivity(NewsDetail.class, extras(NewsDetail.class, news(1102, 102, "y"))).setup();
        Await.until(() -> "获取新闻失败,请检查网络".equals(ShadowToast.getTextOfLatestToast()));

        // A second extra "Notify" under key "1" makes back start MainActivity.
        NewsDetail notified = Robolectric.buildActivity(NewsDetail.class,
                extras(NewsDetail.class, news(1101, 102, "x"), "Notify")).setup().get();
        notified.onBackPressed();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notified).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Taps the positive button of the latest AlertDialog, then runs whatever work that tap posted.
     */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void favoritesAreSavedOnceListedReopenedAndRemoved() throws Exception {
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, extras(NewsDetail.class, news(1101, 102, "x")))
                .setup().get();
        Await.until(() -> paragraphs(detail).size() == 2);
        // The first tap saves and toasts 收藏成功. A second tap on the same article toasts 已收藏 and
        // saves nothing, so together with the picture set there are exactly 2 rows.
        detail.findViewById(R.id.detail_favorite).performClick();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.detail_favorite).performClick();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        News set = news(3001, 301, "图片01");
        set.setPicList(Arrays.asList(new Picture()));
        PicNewsDetail pictures = Robolectric.buildActivity(PicNewsDetail.class, extras(PicNewsDetail.class, set))
                .setup().get();
        pictures.findViewById(R.id.pic_favorite).performClick();
        assertEquals(2, db().findAll(FavoriteNews.class).size());

        MyCollect collect = Robolectric.buildActivity(MyCollect.class).setup().get();
        ListView list = (ListView) collect.findViewById(R.id.collect_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, collect.findViewById(R.id.collect_tips).getVisibility());
        // Finds the article row by type 1. The picture set is at the other position, 1 - article.
        int article = ((FavoriteNews) list.getAdapter().getItem(0)).getType() == 1 ? 0 : 1;
        list.performItemClick(null, article, article);
        Intent opened = shadowOf(collect).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(1101, ((News) opened.getSerializableExtra("0")).getId());
        list.performItemClick(null, 1 - article, 1 - article);
        // Opening the saved picture set is awaited. It carries 3 pictures, although it was saved
        // with only one.
        opened = NewsSectionsTest.awaitStarted(collect);
        assertEquals(PicNewsDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, ((News) opened.getSerializableExtra("0")).getPicList().size());

        // A long press must not start any screen. Confirming the dialog then removes that favorite
        // from both the list and the database.
        longPress(list, article);
        assertNull(shadowOf(collect).getNextStartedActivity());
        confirm();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, db().findAll(FavoriteNews.class).size());
        // Clearing all and confirming empties both the list and the database. A new MyCollect then
        // shows the empty tip.
        collect.findViewById(R.id.collect_clear).performClick();
        confirm();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, db().findAll(FavoriteNews.class).size());
        MyCollect empty = Robolectric.buildActivity(MyCollect.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.collect_tips).getVisibility());
    }

    /** A finger held on a row past the long-press time, then lifted. */
    static void longPress(ListView list, int position) {
        // Maps the adapter position to a child view and presses at its centre. One second of
        // looper time is longer than the default long-press timeout, so the list's long-click runs
        // before the lift.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void commentsListRefreshPageAndPost() {
        NewsDetail detail = Robolectric.buildActivity(NewsDetail.class, extras(NewsDetail.class, news(1001, 101, "x")))
                .setup().get();
        Await.until(() -> paragraphs(detail).size() == 2);
        detail.findViewById(R.id.detail_comment).performClick();
        // The comment button's intent is followed into a CommentAct.
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CommentAct comments = Robolectric.buildActivity(CommentAct.class, intent).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.comment_list);
        ListView list = ptr.getRefreshableView();
        Await.until(() -> commentTexts(list).equals(Arrays.asList("好消息！")));
        assertEquals(View.GONE, comments.findViewById(R.id.comment_tips).getVisibility());
        // With only one comment, reaching the end must load nothing more. One looper step is run
        // to let any such load land.
        NewsSectionsTest.scrollToEnd(ptr);
        Await.until(() -> true);
        assertEquals(1, commentTexts(list).size());

        EditText input = (EditText) comments.findViewById(R.id.layout_news_detail_input);
        // Submitting empty input turns the hint red. With text entered, posting is expected to
        // toast 评论成功.
        comments.findViewById(R.id.layout_news_detail_submit).performClick();
        assertEquals(Color.RED, input.getCurrentHintTextColor());
        input.setText("写得好");
        comments.findViewById(R.id.layout_news_detail_submit).performClick();
        Await.until(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // The list answer stays cached for 60 s, as the HTTP library keeps GET answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // The refresh shows the new comment above the old one.
        NewsSectionsTest.pull(ptr);
        Await.until(() -> commentTexts(list).equals(Arrays.asList("写得好", "好消息！")));

        CommentAct none = Robolectric.buildActivity(CommentAct.class,
                extras(CommentAct.class, news(1102, 102, "y"))).setup().get();
        // News 1102 has no comments, so the empty tip is expected to show.
        Await.until(() -> none.findViewById(R.id.comment_tips).getVisibility() == View.VISIBLE);
    }

    /**
     * Returns the comment texts in adapter order, skipping every row whose item is not a Comment.
     */
    static List<String> commentTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Comment) {
                texts.add(((Comment) list.getAdapter().getItem(i)).getComment());
            }
        }
        return texts;
    }

    @Test
    public void pictureSetShowsNumberAndAltOfTheShownPicture() {
        News set = news(3001, 301, "图片01");
        List<Picture> pics = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Picture p = new Picture();
            p.setAlt("第" + i + "张");
            p.setUrl("http://news.example/images/pic" + i + ".png");
            pics.add(p);
        }
        set.setPicList(pics);
        PicNewsDetail detail = Robolectric.buildActivity(PicNewsDetail.class, extras(PicNewsDetail.class, set))
                .setup().get();
        Gallery gallery = (Gallery) detail.findViewById(R.id.pic_gallery);
        TextView number = (TextView) detail.findViewById(R.id.pic_number);
        TextView alt = (TextView) detail.findViewById(R.id.pic_alt);
        assertEquals(3, gallery.getAdapter().getCount());
        // The number and alt follow the gallery's selection: 1/3 with 第1张 at first, and 3/3 with
        // 第3张 after selecting index 2.
        Await.until(() -> "1/3".equals(number.getText().toString()));
        assertEquals("第1张", alt.getText().toString());
        gallery.setSelection(2);
        Await.until(() -> "3/3".equals(number.getText().toString()));
        assertEquals("第3张", alt.getText().toString());
    }

    @Test
    public void topicPictureSetsWithoutPicturesOrOfflineWithoutTheirArticleRowToast() throws Exception {
        // Edits the served data before the server starts. The first topic gets articles 3002 and
        // 1104 added, and article 3002 loses its pictures.
        server.start(data -> {
            JsonArray rows = data.getAsJsonArray("topics").get(0).getAsJsonObject().getAsJsonArray("articles");
            rows.add(3002);
            rows.add(1104);
            for (JsonElement a : data.getAsJsonArray("articles")) {
                if (a.getAsJsonObject().get("id").getAsLong() == 3002) {
                    a.getAsJsonObject().remove("pictures");
                }
            }
        });
        SpecialNewsActivity topic = Robolectric.buildActivity(SpecialNewsActivity.class,
                extras(SpecialNewsActivity.class, "7")).setup().get();
        ListView list = ((PullToRefreshListView) topic.findViewById(R.id.news_list)).getRefreshableView();
        // The topic shows five rows. Picture set 3002 has no pictures and toasts 读取数据失败,请重试, while
        // 1104 opens and its 3 pictures are stored.
        Await.until(() -> NewsSectionsTest.newsCount(list) == 5);
        NewsSectionsTest.click(list, 3002);
        Await.until(() -> "读取数据失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        NewsSectionsTest.click(list, 1104);
        assertEquals(PicNewsDetail.class.getName(), NewsSectionsTest.awaitStarted(topic).getComponent().getClassName());
        Await.until(() -> NewsSectionsTest.rows(db(), Selector.from(Picture.class).where("newsId", "=", 1104)) == 3);

        // With the server stopped, 1104's stored pictures alone are expected not to be enough, and
        // the detail failure toast shows.
        server.stop();
        NewsSectionsTest.click(list, 1104);
        Await.until(() -> "获取详情失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void topicOpenedFromAListShowsBannerAndRowsThatOpenArticlesAndLinks() {
        MainActivity main = NewsSectionsTest.mainWithTabs();
        ListView local = (ListView) NewsSectionsTest.pagerOf(main.findViewById(R.id.content)).getItem(1).getView()
                .findViewById(android.R.id.list);
        // Row 1103 in the local list opens a topic. Its intent is followed into
        // SpecialNewsActivity.
        NewsSectionsTest.click(local, 1103);
        SpecialNewsActivity topic = Robolectric.buildActivity(SpecialNewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) topic.findViewById(R.id.news_list);
        ListView list = ptr.getRefreshableView();
        // The topic is expected with 3 rows, its description text, and a banner image that loads.
        Await.until(() -> NewsSectionsTest.newsCount(list) == 3);
        TextView description = (TextView) topic.findViewById(R.id.special_title);
        assertEquals("大运会的全部报道", description.getText().toString());
        ImageView banner = (ImageView) topic.findViewById(R.id.special_image);
        Await.until(() -> banner.getDrawable() != null);
        // A pull refresh completes with the same 3 rows.
        NewsSectionsTest.pull(ptr);
        Await.until(() -> !ptr.isRefreshing());
        assertEquals(3, NewsSectionsTest.newsCount(list));
        NewsSectionsTest.click(list, 1102);
        Intent opened = shadowOf(topic).getNextStartedActivity();
        assertEquals(NewsDetail.class.getName(), opened.getComponent().getClassName());
        assertEquals(1102, ((News) opened.getSerializableExtra("0")).getId());

        // Row 1201 is expected to open ADVActivity. Its WebView loads the banner URL, and the back
        // button finishes the screen.
        NewsSectionsTest.click(list, 1201);
        opened = shadowOf(topic).getNextStartedActivity();
        assertEquals(ADVActivity.class.getName(), opened.getComponent().getClassName());
        ADVActivity adv = Robolectric.buildActivity(ADVActivity.class, opened).setup().get();
        WebView web = (WebView) adv.findViewById(R.id.adv_webview);
        assertEquals("http://news.example/images/banner.png", shadowOf(web).getLastLoadedUrl());
        adv.findViewById(R.id.adv_back).performClick();
        assertTrue(adv.isFinishing());
    }
}
