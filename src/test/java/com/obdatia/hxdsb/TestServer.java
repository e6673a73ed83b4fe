package com.obdatia.hxdsb;

import com.lidroid.xutils.HttpUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import newsserver.NewsServer;

/** Starts the news server replacement on the sample data, with the app's HTTP cache emptied. */
final class TestServer {
    private TestServer() {
    }

    static NewsServer start() throws Exception {
        clearHttpCache();
        return NewsServer.start(new File("stubs/data/news.json"), 80);
    }

    /** HttpUtils keeps GET answers for 60 s in a static map, which would outlive one test. */
    static void clearHttpCache() throws Exception {
        Field cache = HttpUtils.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
