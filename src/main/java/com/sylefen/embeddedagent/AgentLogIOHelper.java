package com.sylefen.embeddedagent;

import android.content.Context;

import org.json.JSONArray;

/**
 * Reads a session's two log lists, kept as JSON text in the session's directory.
 */
class AgentLogIOHelper extends AgentIOHelper {

	/**
	 * Loads the session's logs.
	 * @param c
	 * @param sessionUuid
	 * @return the logs, or an empty array when none
	 */
	public static JSONArray loadLogs(Context c, String sessionUuid) {
		return loadLogArray(c, sessionUuid, "EmbeddedAgentLogs");
	}

	/**
	 * Loads the session's private logs.
	 * @param c
	 * @param sessionUuid
	 * @return the private logs, or an empty array when none
	 */
	public static JSONArray loadPrivateLogs(Context c, String sessionUuid) {
		return loadLogArray(c, sessionUuid, "EmbeddedAgentPrivateLogs");
	}

	/**
	 * A missing or unparsable list gives an empty array.
	 */
	private static JSONArray loadLogArray(Context c, String sessionUuid, String tagLine) {
		try {
			// The stored value is JSON text. Null from a missing file and text that does not parse
			// both give the empty array.
			return new JSONArray((String) loadObjectForSession(c, sessionUuid, tagLine));
		} catch (Exception e) {
			return new JSONArray();
		}
	}
}
