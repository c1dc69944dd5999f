package com.sylefen.embeddedagent;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one session together with its logs and events to the server in a single POST.
 */
class AgentSessionConnection extends AgentConnection {
	
	/**
	 * Method to build the post request to be sent to the cloud server.
	 * HttpEntity is built using two different types of data.  Session related data and JSONArrays of individual data captured in the session.
	 * The following session data is retrieved from the AgentSession object:
	 * duration
	 * startTimeEpochSeconds
	 * uuid
	 * location[]
	 * Logs, app47 logs, generic events and finished timed events are added when present.
	 * @param context
	 * @param	sessionObj	AgentSession object holding information about the sessions.
	 * @return HttpEntity to be send to the app47 cloud, or null on an exception.
	 */
	private static HttpEntity buildEntity(Context context, AgentSession sessionObj) {
		
		// Shape: {"session":{...}, "logs":[...], "app47logs":[...], "events":[...],
		// "timedevents":[...]}. An array key is left out when its list is null or empty.
		JSONObject jsonSession = new JSONObject();
		JSONObject jsonReturn = new JSONObject();
			
		try {

			//-------------------------------------
			// Add session specfic data 
			//-------------------------------------

			// Retrieve the uuid (used for logs below)
			String uuid = sessionObj.getUuid();

			// Retrieve and add duration 
			jsonSession.put("duration", String.valueOf(sessionObj
					.getDuration()));

			// Retrieve and addstartTime
			jsonSession.put("start_time_epoch", Long.toString(sessionObj.getStartTimeEpochSeconds()));

			// Retrieve and add uuid
			jsonSession.put("uuid", sessionObj.getUuid());

			// Retrieve and add location
			double[] location = sessionObj.getLocation(); 
			// Read as [latitude, longitude]. Both keys are left out when null, and an array
			// shorter than two throws into the catch below, giving a null entity.
			if (location!=null){
				
				jsonSession.put("location_lat", String.valueOf(location[0]));

				// Retrieve and add location long
				jsonSession.put("location_long", String.valueOf(location[1]));
			}
			
			//-------------------------
			// Add Session JSON Object
			//-------------------------
			jsonReturn.put("session", jsonSession);
			
			//-------------------------
			// Add Log JSON Array
			//-------------------------
			JSONArray jsonLogs = AgentLogIOHelper.loadLogs(context, uuid);
			
			// add logs to the JSON return if there are logs present
			if (jsonLogs != null && jsonLogs.length()>0){
				jsonReturn.put("logs", jsonLogs);
			}
			
			//----------------------------
			// Add app47 Log JSON Array
			//---------------------------
			JSONArray jsonPrivateLogs = AgentLogIOHelper.loadPrivateLogs(context, uuid);
			
			// add logs to the JSON return if there are logs present
			if (jsonPrivateLogs != null && jsonPrivateLogs.length()>0){
				jsonReturn.put("app47logs", jsonPrivateLogs);
			}
			
			//---------------------------
			// Add Events JSON Array
			//---------------------------
			JSONArray jsonEvents = AgentEventsIOHelper.loadGenericEvents(context, uuid);
			
			// add events to the JSON return if there are events present
			if (jsonEvents != null && jsonEvents.length()>0){
				jsonReturn.put("events", jsonEvents);
			}
			
			//---------------------------
			// Add Timed events JSON Array
			//---------------------------
			JSONArray jsonTimedEvents = AgentEventsIOHelper.loadFinishedEvents(context, uuid);
			
			// add timed events to the JSON return if there are timed events present
			if (jsonTimedEvents != null && jsonTimedEvents.length()>0){
				jsonReturn.put("timedevents", jsonTimedEvents);
			}
			
			//add json to the string entity
			Log.d("EA","jsonReturn: "+jsonReturn.toString());
			// Any exception while building returns null, and that null is passed straight on to
			// buildPostRequest.
			return new StringEntity(jsonReturn.toString());

		} catch (Exception e) {

			// return null upon an exception
			return null;
		}
		
	}
	
	/**
	 * Method to set up and send an http connection to the session URL from the config  
	 * @param context
	 * @param config
	 * @param sessionObj
	 * @return
	 */
	public static HttpResponse makeSessionRequest(Context context, HashMap<Integer, String> config, AgentSession sessionObj) {
		

		Log.d("EA", "Sending session data");

		// Contstuct the URL
		String url = config.get(Integer.valueOf(9)) + "bulk/"
				+ config.get(Integer.valueOf(6));
		
		Log.d("EA", "URL for Session: " + url);

		// build the post request and attempt to connect
		return makeConnection(buildPostRequest(url, buildEntity(context, sessionObj)));
	}
	
}
