/*
 * Stand-in for xUtils 2 (not served by any registry), written from this project's calls.
 * Requests run on background threads through java.net.HttpURLConnection; onStart runs on the
 * calling (main) thread, the outcome is posted to the main looper. GET text answers are kept in
 * memory per URL for the cache expiry (60 s by default, 0 = no cache).
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpUtils");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final Map<String, Object[]> CACHE = new ConcurrentHashMap<String, Object[]>();
	private long currentExpiry = 60 * 1000;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
	}

	public void send(HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		callBack.onStart();
		final long expiry = currentExpiry;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					String text = null;
					Object[] cached = CACHE.get(url);
					if (method == HttpMethod.GET && expiry > 0 && cached != null
							&& SystemClock.elapsedRealtime() - (Long) cached[0] < expiry) {
						text = (String) cached[1];
					}
					if (text == null) {
						text = new String(request(method, url, params), "UTF-8");
						if (method == HttpMethod.GET) {
							CACHE.put(url, new Object[] { SystemClock.elapsedRealtime(), text });
						}
					}
					deliver(callBack, new ResponseInfo<String>(text), null);
				} catch (IOException | RuntimeException e) {
					deliver(callBack, null, new HttpException(e.toString(), e));
				}
			}
		});
	}

	public void download(final String url, final String target, boolean autoResume, boolean autoRename,
			final RequestCallBack<File> callBack) {
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] body = request(HttpMethod.GET, url, null);
					File file = new File(target);
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						out.write(body);
					} finally {
						out.close();
					}
					deliver(callBack, new ResponseInfo<File>(file), null);
				} catch (IOException | RuntimeException e) {
					deliver(callBack, null, new HttpException(e.toString(), e));
				}
			}
		});
	}

	private <T> void deliver(final RequestCallBack<T> callBack, final ResponseInfo<T> info,
			final HttpException error) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					callBack.onSuccess(info);
				} else {
					callBack.onFailure(error, error.getMessage());
				}
			}
		});
	}

	static byte[] request(HttpMethod method, String url, RequestParams params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			if (method == HttpMethod.POST) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write((params == null ? "" : params.toFormBody()).getBytes("UTF-8"));
				out.close();
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toByteArray();
		} finally {
			conn.disconnect();
		}
	}
}
