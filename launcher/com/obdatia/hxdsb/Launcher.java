/*
 * Runs the app end to end inside Robolectric. Each pass of the loop takes the intent the current
 * screen started, builds that activity, advances main-looper time, swipes any guide pager, and
 * prints the visible texts. The loop ends on the first screen that starts nothing, and that screen
 * is rendered to a PNG. The news server is started before the first screen and stopped in finally,
 * even when a step throws.
 */
package com.obdatia.hxdsb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdatia.hxdsb.activity.WelcomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric hosts the app. It starts the news server replacement on the sample data,
 * builds WelcomeActivity, lets its 3 s pass, follows every activity a screen starts (swiping past
 * the guide's last page on a first run), prints each screen's visible texts and writes a PNG of
 * the main screen to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void start() throws Exception {
        // Port 80 with the sample data file. The finally block stops the server whether or not the
        // walk-through fails.
        NewsServer server = NewsServer.start(new File("stubs/data/news.json"), 80);
        try {
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its views are laid out before print reads them.
            Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            print(screen);
            // Lets the welcome screen's delayed work run: 3000 ms in 100 ms steps is 30 looper
            // advances.
            idle(3000);
            Intent next;
            // getNextStartedActivity consumes the intent it returns, so each started activity is
            // built once.
            while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
                // The target class is loaded from the intent's component name. asSubclass throws
                // ClassCastException if that class is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                idle(3000);
                // Only screens whose layout has R.id.viewpager get swiped; elsewhere findViewById
                // returns null and the loop below does not run.
                ViewPager guide = (ViewPager) screen.findViewById(R.id.viewpager);
                // At most 10 swipes. It stops early once the screen is finishing, for example when
                // swiping past the guide's last page starts the next activity.
                for (int i = 0; guide != null && !screen.isFinishing() && i < 10; i++) {
                    swipeLeft(guide);
                }
                print(screen);
            }
            // The size comes from the configured qualifiers: 360dp by 640dp at xhdpi (2x) gives a
            // 720 by 1280 pixel bitmap.
            View root = screen.getWindow().getDecorView();
            Bitmap png = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(png));
            File file = new File("target/main-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                png.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Main screen written to " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /**
     * Each 100 ms step advances the paused main looper and then sleeps 20 ms of real time so
     * background threads can deliver results. For 3000 ms that is 30 steps and about 600 ms of
     * wall time.
     */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /**
     * Fakes a left drag that starts 10 px from the right edge and moves 6% of the width per move,
     * 60% in total. On a 720 px pager that is x = 710 moving to 278 in steps of 43.2.
     */
    private static void swipeLeft(ViewPager pager) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() - 10;
        float step = pager.getWidth() * 0.06f;
        // All events share downTime t. Moves are 10 ms apart and UP comes at t + 120, which gives
        // the pager a fling velocity.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * step, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 10 * step, 100, 0));
        // 60 frames of 16 ms, about 960 ms. Each computeScroll call advances the pager's settle
        // animation, since nothing draws frames on its own here.
        for (int i = 0; i < 60; i++) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /**
     * Prints the activity's class name, then each non-empty visible text in brackets, in view-tree
     * order.
     */
    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
    }

    /**
     * Depth-first walk over the view tree. isShown is false when the view or any ancestor is not
     * visible, so hidden subtrees are skipped whole. Buttons are TextViews too, so their labels
     * are included.
     */
    private static void collect(View view, StringBuilder texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
