/*
 * Checks the upload of one session to a local HTTP receiver that each test starts on a free port,
 * with config key 9 pointing at it and key 6 holding the app id. The receiver records the path,
 * Content-Type and body of the last request into fields and answers 200 without a body. Tests
 * build state through the same IO and event helpers the agent uses, call makeSessionRequest, then
 * parse what arrived.
 */
package com.sylefen.embeddedagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sends sessions through AgentSessionConnection to a receiver on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentSessionConnectionTest {

	private Application context;
	private HttpServer server;
	private HashMap<Integer, String> config;
	/**
	 * Written by the receiver's handler thread and read by the test once makeSessionRequest has
	 * returned with the response.
	 */
	private String path;
	private String contentType;
	private String body;

	/**
	 * Starts the receiver and stores a config pointing at it.
	 */
	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, which is read back to build the base URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			path = exchange.getRequestURI().getPath();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			// A length of -1 sends the response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		config = new HashMap<>();
		config.put(6, "app1");
		// The base URL ends in "/", so the request path becomes "/bulk/app1".
		config.put(9, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		AgentIOHelper.writeObject(context, "EmbeddedAgentConfig", config);
	}

	/**
	 * Stops the receiver.
	 */
	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * The session, its logs and its events arrive in one POST to bulk/ and the app id, also
	 * after a newer session has become the current one.
	 */
	@Test
	public void sendsSessionWithLogsAndEvents() throws Exception {
		AgentIOHelper.writeObject(context, "EmbeddedAgentCurrentSessionStartID", "s1");
		AgentIOHelper.writeObjectForSession(context, "s1", "EmbeddedAgentLogs", "[\"log1\",\"log2\"]");
		AgentIOHelper.writeObjectForSession(context, "s1", "EmbeddedAgentPrivateLogs", "[\"private\"]");
		AgentEventHelper.sendEvent(context, "one", null, null);
		AgentEventHelper.sendEvent(context, "two", null, null);
		AgentEventHelper.endTimedEvent(context, AgentEventHelper.startTimedEvent(context, "timed", null), Arrays.asList("t"));
		// Making "s9" current after recording shows that the request reads the logs and events of
		// the session it is given, not of the current one.
		AgentIOHelper.writeObject(context, "EmbeddedAgentCurrentSessionStartID", "s9");

		HttpResponse response = AgentSessionConnection.makeSessionRequest(context, config,
				new AgentSession("s1", 1700000000L, 42L, new double[] { 1.5, 2.5 }));

		assertEquals(200, response.getStatusLine().getStatusCode());
		assertEquals("/bulk/app1", path);
		assertEquals("application/json", contentType);
		JSONObject json = new JSONObject(body);
		JSONObject session = json.getJSONObject("session");
		assertEquals("s1", session.getString("uuid"));
		// Duration and start time arrive as strings, "42" and "1700000000".
		assertEquals("42", session.getString("duration"));
		assertEquals("1700000000", session.getString("start_time_epoch"));
		assertEquals("1.5", session.getString("location_lat"));
		assertEquals("2.5", session.getString("location_long"));
		assertEquals(new JSONArray("[\"log1\",\"log2\"]").toString(), json.getJSONArray("logs").toString());
		// The private logs arrive under the key "app47logs".
		assertEquals("private", json.getJSONArray("app47logs").getString(0));
		assertEquals("two", json.getJSONArray("events").getJSONObject(1).getString("message"));
		assertEquals("timed", json.getJSONArray("timedevents").getJSONObject(0).getString("message"));
	}

	/**
	 * Empty lists and a missing location are left out of the body.
	 */
	@Test
	public void leavesOutEmptyLists() throws Exception {
		AgentSessionConnection.makeSessionRequest(context, config, new AgentSession("s2", 1L, 0L, null));

		JSONObject json = new JSONObject(body);
		// With no logs or events for "s2", only the "session" key remains in the body.
		assertEquals(1, json.length());
		assertFalse(json.getJSONObject("session").has("location_lat"));
	}

	/**
	 * Nothing listening on the configured port gives null.
	 */
	@Test
	public void returnsNullWithoutServer() throws Exception {
		int port;
		// The socket is closed as soon as its port is read, so nothing listens there and the
		// connection attempt fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		config.put(9, "http://127.0.0.1:" + port + "/");

		assertNull(AgentSessionConnection.makeSessionRequest(context, config, new AgentSession("s3", 1L, 0L, null)));
	}
}
