package com.obdatia.hxdsb;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, its clock following real time, while background threads (HTTP, AsyncTask)
 * work, until a condition holds.
 */
final class Await {
    private Await() {
    }

    static void until(BooleanSupplier condition) {
        // The deadline is wall-clock time, not looper time, because the awaited work runs on real
        // background threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper clock moves 10 ms first, so every call runs posted work at least once
            // before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
