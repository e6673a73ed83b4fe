package com.obdatia.hxdsb;

import android.content.Context;

import com.hx100.eventanalysis.EventAnalyzeClick;

import java.io.File;
import java.util.Collections;

import newsserver.NewsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's example of the analytics library: 20 events make one upload to record_data. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsExample {

    @Test
    public void run() throws Exception {
        // The replacement news server listens on port 80 and takes the uploads.
        NewsServer server = NewsServer.start(new File("stubs/data/news.json"), 80);
        Context context = RuntimeEnvironment.getApplication();
        EventAnalyzeClick.onAppStart(context);
        // Starts at 1, so the loop sends 19 click events.
        for (int i = 1; i < 20; i++) {
            EventAnalyzeClick.onEventClick(context, "click", Collections.<String, Object>singletonMap("item", i));
        }
        // The library deletes its events file once the server has answered the upload.
        File events = new File(context.getFilesDir(), "eventAnalysis/data.txt");
        // Waits at most 100 × 50 ms = 5 s. The count is printed even if the file never goes away.
        for (int i = 0; i < 100 && events.exists(); i++) {
            Thread.sleep(50);
        }
        System.out.println("The server received " + server.events().size() + " events: " + server.events());
        // Stopped only on success. A thrown exception leaves the server running.
        server.stop();
    }
}
