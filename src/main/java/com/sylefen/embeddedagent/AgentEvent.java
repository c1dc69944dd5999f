package com.sylefen.embeddedagent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded event, held as the keys of a JSON object so that it is written out as it stands.
 */
class AgentEvent extends JSONObject {

	/**
	 * Creates an event with attributes.
	 * @param config The agent's config
	 * @param message The event message
	 * @param tags Optional tags
	 * @param attributes Optional attributes
	 * @param gps Optional location as [latitude, longitude]
	 * @throws JSONException
	 */
	public AgentEvent(HashMap<Integer, String> config, String message, List<String> tags,
			Map<String, String> attributes, double[] gps) throws JSONException {
		// The shared fields are set first; attributes are added after them.
		this(config, message, tags, gps);

		// attributes when given
		if (attributes != null) {
			put("attributes", new JSONObject(attributes));
		}
	}

	/**
	 * Creates an event without attributes.
	 * @param config The agent's config
	 * @param message The event message
	 * @param tags Optional tags
	 * @param gps Optional location as [latitude, longitude]
	 * @throws JSONException
	 */
	public AgentEvent(HashMap<Integer, String> config, String message, List<String> tags, double[] gps)
			throws JSONException {
		put("uuid", UUID.randomUUID().toString());
		put("message", message);
		// Seconds, not milliseconds. AgentTimedEvent.finish subtracts this from an end time that
		// is also in seconds.
		put("start_time_epoch", System.currentTimeMillis() / 1000);

		// tags when given
		if (tags != null) {
			put("tags", new JSONArray(tags));
		}

		// location as strings, as the session's is sent
		if (gps != null) {
			// Stored as text, so 51.5 becomes "51.5".
			put("location_lat", String.valueOf(gps[0]));
			put("location_long", String.valueOf(gps[1]));
		}
	}

	/**
	 * Rebuilds an event from its stored keys.
	 * @param event
	 * @throws JSONException
	 */
	protected AgentEvent(JSONObject event) throws JSONException {
		// Reparsing the JSON text gives the new event its own nested objects, not ones shared with
		// the source.
		super(event.toString());
	}
}
