package com.galberex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.galberex.xxtv.AppMain;
import com.galberex.xxtv.R;
import com.galberex.zikongjian.X5WebView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the tests: the app with a device id, and a small server on this machine at port 80, which
 * stubs/hosts names config.example. It answers a request by its "a" parameter (or its path) from
 * replies, 404 when there is none, and keeps every request's parameters in requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final String DEVICE = "dev-1";
	protected static final String URL = "http://config.example/index.php?a=";
	protected final Map<String, Object> replies = new ConcurrentHashMap<>();
	protected final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	protected Application app;
	private HttpServer server;

	@Before
	public void startServer() throws IOException {
		app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		if (String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).startsWith("multipart")) {
			q.put("multipart", body);
		} else {
			q.putAll(form(body));
		}
		q.putIfAbsent("a", ex.getRequestURI().getPath());
		requests.add(q);
		Object reply = replies.get(q.get("a"));
		byte[] data = reply instanceof byte[] ? (byte[]) reply : String.valueOf(reply).getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(reply == null ? 404 : 200, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<>();
		for (String pair : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			map.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		return map;
	}

	/** The requests that asked for key, in order. */
	protected List<Map<String, String>> requests(String key) {
		List<Map<String, String>> list = new CopyOnWriteArrayList<>();
		for (Map<String, String> q : requests) {
			if (key.equals(q.get("a"))) {
				list.add(q);
			}
		}
		return list;
	}

	/** Stores these settings as the config would, each pointing at the test server. */
	protected void config(String... keys) {
		SharedPreferences.Editor editor = app.getSharedPreferences("MyConfig", Context.MODE_PRIVATE).edit();
		for (String key : keys) {
			editor.putString(key, URL + key);
		}
		editor.commit();
	}

	/**
	 * Lets the app's threads run, and the main looper deliver what they send, until cond holds; then
	 * delivers what was sent before it held.
	 */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(cond.getAsBoolean());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the app and waits until its home tab is shown. */
	protected static AppMain start() throws InterruptedException {
		AppMain main = Robolectric.buildActivity(AppMain.class).setup().get();
		waitFor(() -> main.findViewById(R.id.viewPager_1) != null);
		return main;
	}

	protected static WebView web(X5WebView x5) {
		return (WebView) x5.getView();
	}

	protected static String loaded(X5WebView x5) {
		return shadowOf(web(x5)).getLastLoadedUrl();
	}
}
