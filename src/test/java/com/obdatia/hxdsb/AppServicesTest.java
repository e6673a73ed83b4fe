/*
 * Robolectric tests that build the app's activities, trigger them as a user or the system would,
 * and check the effects: files in app storage, shared preferences, toasts, dialogs, started
 * intents and analytics events received by the TestServer rule. Background work is awaited with
 * Await.until, so every check after it runs only once that condition holds. Tests change the
 * served data with server.start and an edit or stub file, and use server.stop to exercise failure
 * paths.
 */
package com.obdatia.hxdsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonArray;
import com.hx100.eventanalysis.EventAnalyzeClick;
import com.obdatia.hxdsb.activity.AboutActivity;
import com.obdatia.hxdsb.activity.MiddleActivity;
import com.obdatia.hxdsb.activity.MyCollect;
import com.obdatia.hxdsb.activity.NewsDetail;
import com.obdatia.hxdsb.activity.PicNewsDetail;
import com.obdatia.hxdsb.activity.Settings;
import com.obdatia.hxdsb.activity.SpecialNewsActivity;
import com.obdatia.hxdsb.activity.WelcomeActivity;
import com.obdatia.hxdsb.application.ForceCloseHandler;
import com.obdatia.hxdsb.util.InitUtil;
import com.obdatia.hxdsb.util.SpUtil;
import com.obdatia.hxdsb.vo.News;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Splash ad, settings, push notifications, crash log and the analytics library. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {
    /**
     * JUnit makes a new instance of the class for each test, so each test gets its own server
     * rule, and a stop in one test does not reach the next.
     */
    @Rule
    public final TestServer server = new TestServer();

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void posterBecomesTheNextStartsSplashAndAnEmptyListRemovesIt() throws Exception {
        File ad = new File(InitUtil.getAdpath(app()));
        assertFalse(ad.exists());
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.until(ad::isFile);
        byte[] poster = Files.readAllBytes(new File("stubs/data/images/poster.png").toPath());
        // isFile can turn true while the download is still writing, so the wait also needs the
        // file to reach the full byte length of the stub image.
        Await.until(() -> ad.length() == poster.length);
        ImageView splash = (ImageView) Robolectric.buildActivity(WelcomeActivity.class).setup().get()
                .findViewById(R.id.iv_adv);
        Await.until(() -> splash.getDrawable() != null);
        assertEquals(180, splash.getDrawable().getIntrinsicWidth());

        // No poster is active any more: the stored one is not shown again.
        server.start(data -> data.add("posters", new JsonArray()));
        // A fresh MainActivity fetches the poster list again; with an empty posters array it
        // deletes the stored file instead of keeping it for the next splash.
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.until(() -> !ad.exists());
    }

    /**
     * Builds a new Settings screen through its whole lifecycle, so checks on it see what was
     * persisted, not the state of an earlier instance.
     */
    static Settings settings() {
        return Robolectric.buildActivity(Settings.class).setup().get();
    }

    @Test
    public void settingsFontSizePushCacheAndLinks() throws Exception {
        File cache = new File(InitUtil.getImageCachePath(app()));
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "img"))) {
            // Exactly 2 * 1024 * 1024 = 2097152 bytes, which the screen shows as "2.0 M"; once
            // cleared it shows "0 M" without the decimal, so zero and non-zero sizes are formatted
            // differently.
            out.write(new byte[2 * 1024 * 1024]);
        }
        Settings screen = settings();
        TextView size = (TextView) screen.findViewById(R.id.tv_size);
        assertEquals("2.0 M", size.getText().toString());
        screen.findViewById(R.id.settings_clear_cache).performClick();
        assertEquals("0 M", size.getText().toString());
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, cache.listFiles().length);

        screen.findViewById(R.id.settings_font_size).performClick();
        AlertDialog fonts = ShadowAlertDialog.getLatestAlertDialog();
        // Index 3 is the fourth choice; it stores 24 under fontSize, and a newly built Settings
        // shows that as 特大, proving the choice outlives the screen that made it.
        shadowOf(fonts).clickOnItem(3);
        assertEquals(24f, new SpUtil(app()).getFloatValue("fontSize"), 0);
        assertEquals("特大", ((TextView) settings().findViewById(R.id.settings_typeface)).getText().toString());

        ToggleButton push = (ToggleButton) screen.findViewById(R.id.settings_push);
        // stopPush is stored true while the toggle is checked and JPush runs, and false once JPush
        // is stopped; both sides must change together.
        push.setChecked(true);
        assertFalse(JPushInterface.isPushStopped(app()));
        assertTrue(new SpUtil(app()).getBoolValue("stopPush"));
        push.setChecked(false);
        assertTrue(JPushInterface.isPushStopped(app()));
        assertFalse(new SpUtil(app()).getBoolValue("stopPush"));

        screen.findViewById(R.id.settings_collect).performClick();
        assertEquals(MyCollect.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.settings_about_us).performClick();
        Intent about = shadowOf(screen).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        aboutScreen.getActionBar().getCustomView().findViewById(R.id.back).performClick();
        assertTrue(aboutScreen.isFinishing());
        screen.findViewById(R.id.settings_update).performClick();
        Await.until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Simulates tapping a push notification by broadcasting JPush's opened action with the JSON as
     * extra. It then waits for the app to start an activity from current, checks that the intent
     * resolves to MiddleActivity, and returns that activity built with the same intent.
     */
    static Activity openNotification(Activity current, String json) {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        opened.addCategory("com.obdatia.hxdsb");
        opened.putExtra(JPushInterface.EXTRA_EXTRA, json);
        app().sendBroadcast(opened);
        Intent middle = NewsSectionsTest.awaitStarted(current);
        assertEquals(MiddleActivity.class.getName(), middle.resolveActivity(app().getPackageManager()).getClassName());
        return Robolectric.buildActivity(MiddleActivity.class, middle).setup().get();
    }

    @Test
    public void notificationOpensArticlePictureSetTopicOrMainScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity middle = openNotification(main, "{\"catid\":102,\"id\":1101,\"modelid\":1}");
        Intent next = NewsSectionsTest.awaitStarted(middle);
        assertEquals(NewsDetail.class.getName(), next.getComponent().getClassName());
        // modelid 1 for article 1101 opens NewsDetail with the News under extra "0" and the source
        // tag "Notify" under "1".
        assertEquals(1101, ((News) next.getSerializableExtra("0")).getId());
        assertEquals("Notify", next.getSerializableExtra("1"));
        assertTrue(middle.isFinishing());

        middle = openNotification(main, "{\"catid\":102,\"id\":1104,\"modelid\":3}");
        next = NewsSectionsTest.awaitStarted(middle);
        assertEquals(PicNewsDetail.class.getName(), next.getComponent().getClassName());
        assertEquals(3, ((News) next.getSerializableExtra("0")).getPicList().size());

        // Article 1103 also has modelid 1, yet it opens SpecialNewsActivity with topic id "7", so
        // the target depends on the fetched article and not only on modelid.
        middle = openNotification(main, "{\"catid\":102,\"id\":1103,\"modelid\":1}");
        next = NewsSectionsTest.awaitStarted(middle);
        assertEquals(SpecialNewsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("7", next.getSerializableExtra("0"));

        // With the server gone, the article cannot be fetched, so MiddleActivity falls back to
        // MainActivity and finishes.
        server.stop();
        middle = openNotification(main, "{\"catid\":102,\"id\":1102,\"modelid\":1}");
        next = NewsSectionsTest.awaitStarted(middle);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(middle.isFinishing());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws Exception {
        Throwable[] handedOn = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        // The application installs its handler at start, over the one in place.
        ((Application) app()).onCreate();
        // The application's handler replaces the recording one but, as the later assert shows,
        // still passes the same exception on to it.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof ForceCloseHandler);
        // The exception is constructed in this method, so its stack trace names the method;
        // finding that name in the log shows the full trace is written, not only the message.
        RuntimeException crash = new IllegalStateException("boom");
        Thread worker = new Thread(() -> {
            throw crash;
        });
        worker.start();
        worker.join();
        assertSame(crash, handedOn[0]);
        String log = new String(Files.readAllBytes(new File(app().getFilesDir(), "hx100/crash.log").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
        assertTrue(log.contains("uncaughtExceptionIsLoggedAndHandedOn"));
    }

    private static File events() {
        return new File(app().getFilesDir(), "eventAnalysis/data.txt");
    }

    @Test
    public void analyticsKeepsEventsAndUploadsTheTwentiethOrAfterAnHour() throws Exception {
        EventAnalyzeClick.onAppStart(app());
        Map<String, Object> params = new HashMap<>();
        params.put("tab", "要闻");
        for (int i = 0; i < 18; i++) {
            EventAnalyzeClick.onEventClick(app(), "click", params);
        }
        // One AppStart event plus 18 clicks makes 19 buffered events, still below the upload
        // threshold.
        assertEquals(19, new org.json.JSONArray(new String(Files.readAllBytes(events().toPath()))).length());
        assertTrue(server.events().isEmpty());
        // The 20th event triggers the upload of all 20, starting with AppStart, and the buffer
        // file is then deleted.
        EventAnalyzeClick.onEventClick(app(), "click", params);
        Await.until(() -> !events().exists());
        assertEquals(20, server.events().size());
        assertEquals("AppStart", server.events().get(0).getAsJsonObject().get("eventId").getAsString());

        // The stamp is in seconds since the epoch, 3600 of them back, so the buffered event is an
        // hour old.
        long hourAgo = System.currentTimeMillis() / 1000 - 3600;
        Files.write(events().toPath(), ("[{\"eventId\":\"old\",\"timeStamp\":" + hourAgo + ",\"attr\":{}}]")
                .getBytes(StandardCharsets.UTF_8));
        EventAnalyzeClick.onEventClick(app(), "click", params);
        Await.until(() -> !events().exists());
        // The hour-old event plus the new click make 2, uploaded because of age although far below
        // 20: 20 + 2 = 22 in total.
        assertEquals(22, server.events().size());
    }
}
