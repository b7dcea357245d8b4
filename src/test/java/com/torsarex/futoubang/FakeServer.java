/*
 * A JUnit rule that starts an HTTP server on a free loopback port before each test, points
 * ConstantValue.BASE_IP at it and stops it afterwards. For each request it reads the data form
 * field, records its params under a module.method key and answers with the reply the test stored
 * for that key, or with a 200 reply with no rows. settle drives the main looper until the shared
 * Volley queue is empty, so tests can assert right after tapping. login writes the profile that
 * UserInfo reads.
 */
package com.torsarex.futoubang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torsarex.futoubang.commen.ConstantValue;
import com.torsarex.futoubang.engine.FxcEngine;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's server, faked inside a test on a loopback port (a JUnit rule): it answers each
 * "module.method" as the test has set it (200 with no rows by default) and records the params of
 * the last request of each.
 */
public class FakeServer extends ExternalResource {

	/** A 2 x 1 PNG picture, the answer to every GET. */
	static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAADUlEQVR4nGM4IScHRAAIdwIJkXAbPAAAAABJRU5ErkJggg==";

	private HttpServer server;

	/**
	 * Keyed by module.method; concurrent maps because the server thread reads them while the test
	 * thread writes.
	 */
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();

	/**
	 * Each new request with the same key replaces the params stored before.
	 */
	private final Map<String, JSONObject> sent = new ConcurrentHashMap<String, JSONObject>();

	@Override
	protected void before() throws IOException {
		// Port 0 lets the system choose a free port, so tests do not clash over a fixed one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		// Runs before each test, so every request the app builds from BASE_IP reaches this server.
		ConstantValue.BASE_IP = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The answer to "module.method": status code and msg, and the resultArray as JSON text. */
	public void answer(String key, String code, String msg, String resultArray) {
		// The code and msg text are inserted as they are, and resultArray must already be JSON
		// text.
		answers.put(key, "{\"status\":{\"code\":\"" + code + "\",\"msg\":\"" + msg
				+ "\"},\"resultArray\":" + resultArray + "}");
	}

	/** The params of the last "module.method" request, or null when none came. */
	public JSONObject sent(String key) {
		return sent.get(key);
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	protected void after() {
		stop();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// For example, a path of /teacher!request.action gives the module teacher.
		String module = exchange.getRequestURI().getPath().replaceAll("^/|!request\\.action$", "");
		String answer = "{\"status\":{\"code\":\"200\",\"msg\":\"\"},\"resultArray\":[]}";
		// The body is a URL-encoded form; only the data field is read, and a body without one gets
		// the default answer.
		for (String field : body.split("&")) {
			if (field.startsWith("data=")) {
				try {
					JSONObject data = new JSONObject(URLDecoder.decode(field.substring(5), "UTF-8"));
					// For example, the module order and the method getAll give the key
					// order.getAll.
					String key = module + "." + data.getString("method");
					sent.put(key, data.getJSONObject("params"));
					answer = answers.getOrDefault(key, answer);
				} catch (Exception e) {
					throw new IOException(e);
				}
			}
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		// GET requests are image loads, so they receive the picture instead of JSON.
		if (exchange.getRequestMethod().equals("GET")) {
			bytes = Base64.getDecoder().decode(PICTURE);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		// The exact length is sent so the client knows where the body ends.
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Saves the user profile as a login would have. */
	public static void login(String uid, String token, String usertype, String address) {
		// Uses the same file and keys as UserInfo. It must run before the screen first reads the
		// profile, because UserInfo copies the values once.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE)
				.edit().putString("uid", uid).putString("token", token)
				.putString("usertype", usertype).putString("addressdetail", address).commit();
	}

	/** Runs the main looper until every request that the app has sent is answered and handled. */
	public static void settle() throws InterruptedException {
		// Uses the same shared queue the app sends on.
		RequestQueue queue = FxcEngine.getRequestQueue(RuntimeEnvironment.getApplication());
		// Gives up after ten seconds, so a request that never finishes cannot hang the test.
		long end = System.currentTimeMillis() + 10000;
		final int[] inFlight = new int[1];
		do {
			// Idling the main looper runs the delivered responses; the sleep gives Volley's
			// network threads time to work.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
			inFlight[0] = 0;
			// A filter that refuses every request cancels none and only counts those in flight.
			queue.cancelAll(request -> ++inFlight[0] < 0);
		} while (inFlight[0] > 0 && System.currentTimeMillis() < end);
		// One last idle runs whatever was delivered during the final pass.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
