package com.obdatia.hxdsb;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import newsserver.NewsServer;

import org.junit.rules.ExternalResource;

/**
 * The news server replacement on the sample data, up for each test (stopped and restarted where a
 * test takes it down), with the app's HTTP cache emptied at each start.
 */
final class TestServer extends ExternalResource {
    private static final File SAMPLE = new File("stubs/data/news.json");
    private NewsServer server;
    private HttpServer html;

    @Override
    protected void before() throws Exception {
        start(SAMPLE);
    }

    @Override
    protected void after() {
        stop();
    }

    void start(File data) throws Exception {
        // The old server is stopped first because the new one binds the same port 80, and the
        // cache is emptied so no answer from the old data is served again.
        stop();
        clearHttpCache();
        server = NewsServer.start(data, 80);
    }

    /** On a copy of the sample data that edit changes. */
    void start(Consumer<JsonObject> edit) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(SAMPLE.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        File copy = File.createTempFile("news", ".json");
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        start(copy);
    }

    /** In the server's place, one whose every answer is a page that is no JSON. */
    void startAnsweringHtml() throws Exception {
        stop();
        clearHttpCache();
        // Port 80, as the news server uses, so the app's requests land here.
        html = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        html.createContext("/", exchange -> {
            byte[] page = "<html>维护中</html>".getBytes(StandardCharsets.UTF_8);
            // The length counts UTF-8 bytes, which are more than the characters in this page.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
    }

    void stop() {
        // Fields go back to null, so a second stop does nothing.
        if (html != null) {
            html.stop(0);
            html = null;
        }
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /**
     * Throws NullPointerException after stop or startAnsweringHtml, when no news server runs.
     */
    List<JsonElement> events() {
        return server.events();
    }

    /** HttpUtils keeps GET answers for 60 s in a static map, which would outlive one test. */
    static void clearHttpCache() throws Exception {
        // Throws NoSuchFieldException if the field is renamed.
        Field cache = HttpUtils.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
