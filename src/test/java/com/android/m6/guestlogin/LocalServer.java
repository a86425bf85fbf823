/*
 * Runs a JDK HttpServer on a free loopback port that records each request's merged body and query
 * parameters and answers from per-key FIFO queues of functions. Tests point manifest settings at
 * url(...) through setting, queue answers and run the code under test. They then wait and inspect
 * with idleUntil, count, last and the dialog helpers, which work on Robolectric's main looper and
 * its list of shown dialogs.
 */
package com.android.m6.guestlogin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.m6.guestlogin.helper.MessageDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tests' own server on 127.0.0.1, answering for the game's servers and Zalo's OAuth server: a
 * request's "do" parameter, else its path, picks the next queued answer; none queued answers 404.
 */
public class LocalServer {
	/**
	 * Thread-safe because the server thread appends while the test thread reads.
	 */
	public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
	/**
	 * Keyed by the do value or the path; each queued answer is used once, in order.
	 */
	private final Map<String, Queue<Function<Map<String, String>, String>>> answers = new ConcurrentHashMap<>();
	private final HttpServer server;

	public LocalServer() throws IOException {
		// Port 0 lets the system pick a free port, and url reads the real port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			Map<String, String> params = new ConcurrentHashMap<>();
			// Body and query are joined with &, so a key present in both keeps the query's value.
			// A request with no query adds the text "null", which has no = and is skipped.
			String form = new String(exchange.getRequestBody().readAllBytes(), UTF_8) + "&" + exchange.getRequestURI().getRawQuery();
			for (String pair : form.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) params.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
			}
			// Stored under the key path, so a form field named path is overwritten.
			params.put("path", exchange.getRequestURI().getPath());
			requests.add(params);
			// For example, a post with do=License.version uses that queue, while a GET to /oauth
			// with no do uses the "/oauth" queue.
			Queue<Function<Map<String, String>, String>> queue = answers.get(params.getOrDefault("do", params.get("path")));
			Function<Map<String, String>, String> answer = queue == null ? null : queue.poll();
			byte[] body = answer == null ? new byte[0] : answer.apply(params).getBytes(UTF_8);
			// A length of -1 tells HttpServer there is no body, so an empty answer sends 200 with
			// nothing and an unqueued request sends 404.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	/** Queues the answer to the next request with this "do" or path. */
	public LocalServer answer(String key, Function<Map<String, String>, String> answer) {
		answers.computeIfAbsent(key, k -> new ConcurrentLinkedQueue<>()).add(answer);
		return this;
	}

	public LocalServer answer(String key, String body) {
		// Wraps a fixed body as an answer that ignores the request.
		return answer(key, p -> body);
	}

	public long count(String key) {
		return requests.stream().filter(p -> key.equals(p.getOrDefault("do", p.get("path")))).count();
	}

	/** The last request with this "do" or path. */
	public Map<String, String> last(String key) {
		// reduce keeps the last match, and get throws NoSuchElementException when no request
		// matched.
		return requests.stream().filter(p -> key.equals(p.getOrDefault("do", p.get("path")))).reduce((a, b) -> b).get();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	/** Sets a manifest meta-data setting, as a game's manifest would. */
	public static void setting(String name, String value) {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Creates the bundle on first use, because retrieveKey treats a null bundle as every key
		// being absent.
		if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
		info.applicationInfo.metaData.putString(name, value);
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Sleeps 5 ms between idles so that callbacks posted from HTTP threads can arrive.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		// Fails the test if the condition still does not hold at the deadline.
		assertTrue(done.getAsBoolean());
	}

	/** The last MessageDialog shown, null if none. */
	public static Dialog messageDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from newest to oldest so that an earlier MessageDialog never hides a later one.
		for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i) instanceof MessageDialog) return shown.get(i);
		return null;
	}

	/** Waits for a shown MessageDialog and gives its text. */
	public static String messageText() throws InterruptedException {
		idleUntil(() -> messageDialog() != null && messageDialog().isShowing());
		return ((TextView) messageDialog().findViewById(android.R.id.message)).getText().toString();
	}

	public static void clickOk() {
		messageDialog().findViewById(android.R.id.button1).performClick();
		// Idles the looper so that work posted by the click runs before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
