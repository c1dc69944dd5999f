package com.sylefen.embeddedagent;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that record generic and timed events. Each recorder returns early while the agent
 * is disabled and persists every change through AgentEventsIOHelper.
 */
class AgentEventHelper {

	// Log message tag
	private static final String TAG = "EA";
	
	/**
	 * Sent as Intent actions after the matching store is written. Receivers filtering on these
	 * strings depend on them staying unchanged.
	 */
	public static final String ACTIVE_TIMED_EVENT_ACTION = "com.sylefen.embeddedagent.ACTIVE_TIMED_EVENTS_UPDATED";
	public static final String FINISHED_EVENT_ACTION = "com.sylefen.embeddedagent.FINISHED_TIMED_EVENTS_UPDATED";
	public static final String GENERIC_EVENT_ACTION = "com.sylefen.embeddedagent.GENERIC_EVENTS_UPDATED";
	

	/**
	 * Does nothing.
	 * @param context
	 */
	public static void onResumeEventCheck(Context context) {
	}


	
	/**
	 * Ends a timed event and moves it to the finished events, adding an optional list of tags.
	 * @param context Needed for file functions
	 * @param uuid UUID of the event to be finished
	 * @param tagsArray Tags to add to the event
	 */
	public static void endTimedEvent(Context context, String uuid, List<String> tagsArray) {
		
		// verify agent is enabled
		if (!AgentConfigHelper.agentIsEnabled(context)){
			return;
		}
		
		// get the active events
		JSONObject activeEvents = AgentEventsIOHelper.loadActiveTimedEvents(context);
		
		// retrieve the config
		HashMap<Integer, String> config = AgentConfigIOHelper.loadConfig(context);

		// Get the event from the active events
		try {
			// getJSONObject throws JSONException when the uuid is not in the active set, so an
			// unknown or already finished uuid ends in the catch below and nothing is written.
			AgentTimedEvent currentEvent = new AgentTimedEvent(
					activeEvents.getJSONObject(uuid));

			if (currentEvent == null)
			{
				Log.w(TAG, "Event " + uuid + " does not exist");
				return;
			}
			
			// add tags
			if (tagsArray != null) {
				currentEvent.addTags(tagsArray);
			}

			// finish the event
			currentEvent.finish(config);
			
			// clear out the existing events
			activeEvents.remove(currentEvent.getUuid());
			
			// write the active block back out to the file.
			AgentEventsIOHelper.writeActiveTimedEvents(context, activeEvents);
			
			// load the finished events
			JSONArray finishedEvents = AgentEventsIOHelper.loadFinishedEvents(context);
			Log.d(TAG, "Finshed Events after load:" + finishedEvents.toString());
			
			// Add the new finished events to the object
			finishedEvents.put(currentEvent);
			
			Log.d(TAG, "Finished Events after put:" + finishedEvents.toString());
			
			// write out the finished events
			AgentEventsIOHelper.writeFinishedEvents(context, finishedEvents);
		} catch (JSONException e1) {
		}
	}

	
	/**
	 * Start a timed event with an optional list of tags.  Records the location of the callee.  
	 * @param context Needed for file functions
	 */
	public static String startTimedEvent(Context context, String eventMesage, List<String> tagsArray) {
		
		// verify agent is enabled
		if (!AgentConfigHelper.agentIsEnabled(context)){
			// Null is also returned on a JSONException, so callers can only tell that no event was
			// started.
			return null;
		}
		
		try {
			// Create a new timed event
			AgentTimedEvent newEvent = new AgentTimedEvent(
					AgentConfigIOHelper.loadConfig(context), eventMesage,
					tagsArray, AgentEnvironmentHelper.getGPS(context));

			// set the active events
			JSONObject activeEvents = AgentEventsIOHelper.loadActiveTimedEvents(context);

			// Keyed by the new event's uuid, the same value endTimedEvent later looks up.
			activeEvents.put(newEvent.getUuid(), newEvent);
			

			// write the active events out to the file
			AgentEventsIOHelper.writeActiveTimedEvents(context, activeEvents);

			// return the uuid of the new event
			return newEvent.getUuid();

		} catch (JSONException e1) {
			// Normal behavior can't think of why we would get caught here.
			return null;
		}
	}
	
	
	/**
	 * Helper method to remove the recorded generic and finished timed events
	 * @param context
	 */
	public static void clearEvents(Context context) {
		Log.d(TAG, "Clearing out events");
		
		// clear out the existing events with empty JSONArray
		JSONArray events = new JSONArray();
		// The same empty array is written to both stores. Active timed events are not touched.
		AgentEventsIOHelper.writeGenericEvents(context, events);
		AgentEventsIOHelper.writeFinishedEvents(context, events);
		
	}	

	
	/**
	 * Records a generic event with an event message, an optional list of tags and optional attributes.  Records the location of the callee.
	 * @param context
	 * @param message
	 * @param tagsArray
	 * @param attributes
	 */
	public static void sendEvent(Context context, String message, /* optional */List<String> tagsArray, Map<String, String> attributes) {

		// verify agent is enabled
		if (!AgentConfigHelper.agentIsEnabled(context)){
			return;
		}
		
		try {
			// Create a new event
			AgentEvent newEvent=null;
			// Without attributes the shorter constructor is used rather than passing null.
			if (attributes != null) {
				newEvent = new AgentEvent(
						AgentConfigIOHelper.loadConfig(context), message,
						tagsArray, attributes, AgentEnvironmentHelper.getGPS(context));
			} else {
				newEvent = new AgentEvent(
						AgentConfigIOHelper.loadConfig(context), message,
						tagsArray, AgentEnvironmentHelper.getGPS(context));
			}

			// load the generic events
			JSONArray allEvents = AgentEventsIOHelper.loadGenericEvents(context);

			// put the new event into the generic events
			allEvents.put(newEvent);

			// write the generic events out to file
			AgentEventsIOHelper.writeGenericEvents(context, allEvents);

		} catch (JSONException e) {
			// Normal behavior can't think of why we would get caught here.
		}
	}
}
