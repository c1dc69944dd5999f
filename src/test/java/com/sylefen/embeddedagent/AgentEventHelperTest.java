/*
 * Exercises event recording under Robolectric: each test starts from a stored config with an app
 * id, records generic or timed events through AgentEventHelper, and reads the stores back through
 * AgentEventsIOHelper. Timed events pass through two stores in order: startTimedEvent keeps one in
 * the active store keyed by its uuid, and endTimedEvent moves it to the finished store. When a
 * current session id is stored, the tests expect events in that session's store rather than in the
 * shared files.
 */
package com.sylefen.embeddedagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Records events through AgentEventHelper and reads the stores back through AgentEventsIOHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentEventHelperTest {

	/**
	 * The Robolectric application, which backs the private files and directories that the helpers
	 * read and write.
	 */
	private Application context;

	/**
	 * Stores a config with an app id, which enables the agent.
	 */
	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Key 6 is the app id that AgentConfigHelper.agentIsEnabled looks for, and writing the map
		// under "EmbeddedAgentConfig" serializes it where AgentConfigIOHelper.loadConfig reads it.
		HashMap<Integer, String> config = new HashMap<>();
		config.put(6, "app");
		AgentIOHelper.writeObject(context, "EmbeddedAgentConfig", config);
	}

	/**
	 * Nothing is recorded while no config is stored.
	 */
	@Test
	public void recordsNothingWithoutConfig() {
		// With the file gone, loadConfig returns an empty map, so key 6 is absent and the agent
		// counts as disabled.
		context.deleteFile("EmbeddedAgentConfig");
		AgentEventHelper.sendEvent(context, "ignored", null, null);
		// A disabled agent returns null from startTimedEvent instead of a uuid.
		assertNull(AgentEventHelper.startTimedEvent(context, "ignored", null));
		assertEquals(0, AgentEventsIOHelper.loadGenericEvents(context).length());
		assertEquals(0, AgentEventsIOHelper.loadActiveTimedEvents(context).length());
	}

	/**
	 * Generic events keep their message, tags, attributes and location, and are broadcast.
	 */
	@Test
	public void sendEventAppendsToGenericEvents() throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(51.5);
		location.setLongitude(-0.25);
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The shadow location manager supplies the last known GPS fix that
		// AgentEnvironmentHelper.getGPS reads, and AgentEvent stores it through String.valueOf, so
		// 51.5 and -0.25 come back as "51.5" and "-0.25".
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		Map<String, String> attributes = new HashMap<>();
		attributes.put("screen", "home");
		AgentEventHelper.sendEvent(context, "first", Arrays.asList("a", "b"), attributes);
		AgentEventHelper.sendEvent(context, "second", null, null);

		JSONArray events = AgentEventsIOHelper.loadGenericEvents(context);
		// Generic events are appended in call order, so index 0 is "first" and index 1 is
		// "second".
		assertEquals(2, events.length());
		JSONObject first = events.getJSONObject(0);
		assertEquals("first", first.getString("message"));
		assertEquals("b", first.getJSONArray("tags").getString(1));
		assertEquals("home", first.getJSONObject("attributes").getString("screen"));
		assertEquals("51.5", first.getString("location_lat"));
		assertEquals("-0.25", first.getString("location_long"));
		JSONObject second = events.getJSONObject(1);
		assertEquals("second", second.getString("message"));
		// Null tags and attributes leave those keys out instead of storing empty values.
		assertFalse(second.has("tags") || second.has("attributes"));

		List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
		// Only the first broadcast is checked.
		assertEquals(AgentEventHelper.GENERIC_EVENT_ACTION, broadcasts.get(0).getAction());
	}

	/**
	 * A started event is kept in the active store under the uuid returned.
	 */
	@Test
	public void startTimedEventKeepsActiveEvent() throws Exception {
		String uuid = AgentEventHelper.startTimedEvent(context, "load", Arrays.asList("x"));

		JSONObject active = AgentEventsIOHelper.loadActiveTimedEvents(context);
		assertEquals(1, active.length());
		// The active store is a JSON object keyed by uuid, so the returned uuid both finds the
		// event and equals its own "uuid" key.
		assertEquals("load", active.getJSONObject(uuid).getString("message"));
		assertEquals(uuid, active.getJSONObject(uuid).getString("uuid"));
	}

	/**
	 * Ending an event adds its tags, stamps it and moves it to the finished store.
	 */
	@Test
	public void endTimedEventMovesToFinished() throws Exception {
		String uuid = AgentEventHelper.startTimedEvent(context, "load", Arrays.asList("x"));
		AgentEventHelper.endTimedEvent(context, uuid, Arrays.asList("y", "z"));

		assertEquals(0, AgentEventsIOHelper.loadActiveTimedEvents(context).length());
		JSONArray finished = AgentEventsIOHelper.loadFinishedEvents(context);
		assertEquals(1, finished.length());
		JSONObject event = finished.getJSONObject(0);
		assertEquals(uuid, event.getString("uuid"));
		// Tags given at the end are appended after the start tags by AgentTimedEvent.addTags,
		// giving x, then y, then z.
		assertEquals("[\"x\",\"y\",\"z\"]", event.getJSONArray("tags").toString());
		// Both timestamps are whole seconds, so an event ended within the same second has a
		// duration of 0.
		assertEquals(event.getLong("end_time_epoch") - event.getLong("start_time_epoch"), event.getLong("duration"));
	}

	/**
	 * An unknown uuid writes nothing.
	 */
	@Test
	public void endTimedEventWithUnknownUuidChangesNothing() {
		String uuid = AgentEventHelper.startTimedEvent(context, "load", null);
		// A uuid that is not in the active store leaves both stores as they were.
		AgentEventHelper.endTimedEvent(context, "unknown", null);

		assertTrue(AgentEventsIOHelper.loadActiveTimedEvents(context).has(uuid));
		assertEquals(0, AgentEventsIOHelper.loadFinishedEvents(context).length());
	}

	/**
	 * Clearing empties the generic and finished stores; active events stay.
	 */
	@Test
	public void clearEventsKeepsActiveEvents() {
		AgentEventHelper.sendEvent(context, "generic", null, null);
		// Starting and ending in one call chain yields one finished event without keeping its
		// uuid.
		AgentEventHelper.endTimedEvent(context, AgentEventHelper.startTimedEvent(context, "done", null), null);
		String active = AgentEventHelper.startTimedEvent(context, "active", null);

		AgentEventHelper.clearEvents(context);

		assertEquals(0, AgentEventsIOHelper.loadGenericEvents(context).length());
		assertEquals(0, AgentEventsIOHelper.loadFinishedEvents(context).length());
		// clearEvents empties only the generic and finished stores, so the unfinished event is
		// still found by its uuid.
		assertTrue(AgentEventsIOHelper.loadActiveTimedEvents(context).has(active));
	}

	/**
	 * With a current session, events go to that session's store, which clearEventsForSession deletes.
	 */
	@Test
	public void sessionEventsLandInSessionStoreAndClear() {
		// Storing a current session id sends later events into that session's directory.
		AgentIOHelper.writeObject(context, "EmbeddedAgentCurrentSessionStartID", "s1");
		AgentEventHelper.sendEvent(context, "in session", null, null);
		AgentEventHelper.endTimedEvent(context, AgentEventHelper.startTimedEvent(context, "timed", null), null);

		assertEquals(1, AgentEventsIOHelper.loadGenericEvents(context).length());
		assertEquals(1, AgentEventsIOHelper.loadFinishedEvents(context).length());
		// Nothing is written under the shared generic events name while a session is current.
		assertNull(AgentIOHelper.loadObject(context, "EmbeddedAgentGenericEvents"));

		// Clearing "s1" removes its events, so the loads for the still-current session come back
		// empty.
		AgentEventsIOHelper.clearEventsForSession(context, "s1");

		assertEquals(0, AgentEventsIOHelper.loadGenericEvents(context).length());
		assertEquals(0, AgentEventsIOHelper.loadFinishedEvents(context).length());
	}
}
