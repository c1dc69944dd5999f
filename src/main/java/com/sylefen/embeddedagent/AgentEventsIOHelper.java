package com.sylefen.embeddedagent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists the three event stores under fixed names. Active timed events use one shared store,
 * while generic and finished lists go per current session when one exists.
 */
class AgentEventsIOHelper extends AgentIOHelper {
	
	//-----------------------------------------
	// Methods to write events out to disk 
	//-----------------------------------------
	
	/**
	 * Writes the Event Active block to disk.  
	 * @param c
	 * @param activeBlock
	 */
	public static void writeActiveTimedEvents(Context c, JSONObject activeBlock) {
		writeEvents(c, activeBlock, AgentEventHelper.ACTIVE_TIMED_EVENT_ACTION, "EmbeddedAgentActiveTimedEvents");
	}
	
	/**
	 * Method to write generic event to disk. 
	 * @param c
	 * @param genericEventBlock
	 */
	public static void writeGenericEvents(Context c, JSONArray genericEventBlock) {
		
		writeEventsArray(c,  genericEventBlock, AgentEventHelper.GENERIC_EVENT_ACTION, "EmbeddedAgentGenericEvents");
		
	}
	
	/**
	 * Method to write finished events to disk 
	 * @param c
	 * @param finishedEventBlock
	 */
	public static void writeFinishedEvents(Context c, JSONArray finishedEventBlock) {
		
		writeEventsArray(c, finishedEventBlock, AgentEventHelper.FINISHED_EVENT_ACTION, "EmbeddedAgentFinshedTimedEvents");
	}

	//-------------------------------------
	// Load the events from disk 
	//-------------------------------------
	/**
	 * Loads the active timed events.
	 * @param c
	 * @return
	 */
	public static JSONObject loadActiveTimedEvents(Context c) {
		return loadEvents(c, "EmbeddedAgentActiveTimedEvents");
	}
	
	/**
	 * Loads the generic events
	 * @param c
	 * @return
	 */
	public static JSONArray loadGenericEvents(Context c) {
		return loadGenericEvents(c, AgentSessionIOHelper.loadCurrentSessionStartID(c));
	}
	
	/**
	 * Loads the generic events of the given session
	 * @param c
	 * @param sessionID
	 * @return
	 */
	public static JSONArray loadGenericEvents(Context c, String sessionID) {
		return loadEventsArray(c, sessionID, "EmbeddedAgentGenericEvents");
	}
	
	/**
	 * Loads the finished events
	 * @param c
	 * @return
	 */
	public static JSONArray loadFinishedEvents(Context c) {
		return loadFinishedEvents(c, AgentSessionIOHelper.loadCurrentSessionStartID(c));
	}
	
	/**
	 * Loads the finished events of the given session
	 * @param c
	 * @param sessionID
	 * @return
	 */
	public static JSONArray loadFinishedEvents(Context c, String sessionID) {
		return loadEventsArray(c, sessionID, "EmbeddedAgentFinshedTimedEvents"); 
	}

	//----------------------------------------------------//
	// Written Helper Methods.  Not to be used outside class. 
	//----------------------------------------------------//
	
	
	private static void writeEvents(Context c, JSONObject eventBlock, String action, String tagLine) {
		
		writeObject(c, tagLine, eventBlock.toString());

		Intent r = new Intent();

		r.setAction(action);

		c.sendBroadcast(r);
	}
	
	
	private static void writeEventsArray(Context c, JSONArray eventBlock, String action, String tagLine) {

		// With no current session the array goes to the store shared across sessions, not a
		// session directory.
		String session = AgentSessionIOHelper.loadCurrentSessionStartID(c);	

		if  (session != null) {
			writeObjectForSession(c, session, tagLine, eventBlock.toString());
		} else {
			writeObject(c, tagLine, eventBlock.toString());		
		}

		Intent r = new Intent();

		r.setAction(action);

		// The broadcast is sent only after the write call returns.
		c.sendBroadcast(r);
	}
	

	/**
	 * Any exception, including a missing or unparsable store, yields an empty array, so callers
	 * never get null.
	 */
	private static JSONArray loadEventsArray(Context c, String sessionID, String tagLine) {
		JSONArray events = null;
		
		try {
			events = new JSONArray((String)loadObjectForSession(c, sessionID, tagLine));
			
		} catch (Exception e) {

			return new JSONArray();
		}
		
		return events;
	}	
	
	/**
	 * A missing store (null string) and invalid JSON both give an empty object, so callers never
	 * get null.
	 */
	private static JSONObject loadEvents(Context c, String tagLine) {
		
		JSONObject events = null;
		String jsonString = null;
		try {
			jsonString = (String)loadObject(c, tagLine);

			events = (jsonString == null) ? new JSONObject() : new JSONObject(jsonString);
		
		} catch (JSONException e) {
			Log.w("EA", "Normal behavior: Exception caught trying loadEvents", e);
			events = new JSONObject();
		}
		
		return events;
	}
	
	
	/**
	 * Only the generic and finished files in the session's private directory are removed. Active
	 * timed events survive, and failed deletes are ignored.
	 */
	public static void clearEventsForSession(Context c, String id)
	{
		try {
			
			Log.d("EA", "Clearing events for session: " + id);
			
			// get the session directory
	    	File sessionDir = c.getDir(id, Context.MODE_PRIVATE);
			
	    	// get the generic events file from the directory
			File genericEventsFile = new File(sessionDir, "EmbeddedAgentGenericEvents");
			
			// get the finished events file from the directory
			File finishedEventsFile = new File(sessionDir, "EmbeddedAgentFinshedTimedEvents");
			
			// delete both files
			genericEventsFile.delete();
			finishedEventsFile.delete();
			
		} catch (Exception e) {
			Log.d("EA", "Exception deleting event files");
		}
		
	}
	
}
