package com.obdatia.hxdsb;

import com.google.gson.JsonElement;
import com.lidroid.xutils.HttpUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import newsserver.NewsServer;

import org.junit.rules.ExternalResource;

/**
 * The news server replacement on the sample data, up for each test (stopped and restarted where a
 * test takes it down), with the app's HTTP cache emptied at each start.
 */
final class TestServer extends ExternalResource {
    private NewsServer server;

    @Override
    protected void before() throws Exception {
        start(new File("stubs/data/news.json"));
    }

    @Override
    protected void after() {
        stop();
    }

    void start(File data) throws Exception {
        stop();
        clearHttpCache();
        server = NewsServer.start(data, 80);
    }

    void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    List<JsonElement> events() {
        return server.events();
    }

    /** HttpUtils keeps GET answers for 60 s in a static map, which would outlive one test. */
    static void clearHttpCache() throws Exception {
        Field cache = HttpUtils.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
