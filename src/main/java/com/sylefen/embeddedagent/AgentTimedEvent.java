package com.sylefen.embeddedagent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event with a start and an end, kept among the active timed events until it is finished.
 */
class AgentTimedEvent extends AgentEvent {

	/**
	 * Starts a new timed event.
	 * @param config The agent's config
	 * @param message The event message
	 * @param tags Optional tags
	 * @param gps Optional location as [latitude, longitude]
	 * @throws JSONException
	 */
	public AgentTimedEvent(HashMap<Integer, String> config, String message, List<String> tags, double[] gps)
			throws JSONException {
		super(config, message, tags, gps);
	}

	/**
	 * Rebuilds a timed event read from the active store.
	 * @param event
	 * @throws JSONException
	 */
	public AgentTimedEvent(JSONObject event) throws JSONException {
		super(event);
	}

	/**
	 * @return the event's uuid
	 */
	public String getUuid() {
		return optString("uuid");
	}

	/**
	 * Appends tags to the event's tags.
	 * @param tags
	 * @throws JSONException
	 */
	public void addTags(List<String> tags) throws JSONException {
		// An event without tags gets an empty array put into it first, so the appends below go
		// into the stored array.
		JSONArray allTags = optJSONArray("tags");
		if (allTags == null) {
			allTags = new JSONArray();
			put("tags", allTags);
		}
		// The list must not be null.
		for (String tag : tags) {
			allTags.put(tag);
		}
	}

	/**
	 * Stamps the end time and the duration in seconds since the start.
	 * @param config The agent's config
	 * @throws JSONException
	 */
	public void finish(HashMap<Integer, String> config) throws JSONException {
		long end = System.currentTimeMillis() / 1000;
		put("end_time_epoch", end);
		// Both values are in seconds. For example, a start of 100 and an end of 142 give a
		// duration of 42.
		put("duration", end - getLong("start_time_epoch"));
	}
}
