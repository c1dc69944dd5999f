package com.sylefen.embeddedagent;

import android.content.Context;

/**
 * Reads the current session's start id, stored under "EmbeddedAgentCurrentSessionStartID".
 */
class AgentSessionIOHelper extends AgentIOHelper {

	/**
	 * Loads the id of the current session.
	 * @param c
	 * @return the id, or null when none is stored
	 */
	public static String loadCurrentSessionStartID(Context c) {
		// A missing or unreadable file gives null, which loadObjectForSession treats as no
		// session.
		return (String) loadObject(c, "EmbeddedAgentCurrentSessionStartID");
	}
}
