package com.sylefen.embeddedagent;

import android.content.Context;

import java.util.HashMap;

/**
 * Reads the agent's config, stored under "EmbeddedAgentConfig". Key 6 holds the app id and key 9
 * the server's base URL.
 */
class AgentConfigIOHelper extends AgentIOHelper {

	/**
	 * Loads the stored config.
	 * @param c
	 * @return the config, or an empty map when none is stored
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<Integer, String> loadConfig(Context c) {
		Object config = loadObject(c, "EmbeddedAgentConfig");
		// Anything other than a HashMap, including null from a missing or unreadable file, gives a
		// fresh empty map.
		return (config instanceof HashMap) ? (HashMap<Integer, String>) config : new HashMap<Integer, String>();
	}
}
