package com.sylefen.embeddedagent;

import android.content.Context;

/**
 * Answers questions about the stored config.
 */
class AgentConfigHelper {

	/**
	 * The agent is enabled once the stored config holds an app id (key 6).
	 * @param c
	 * @return
	 */
	public static boolean agentIsEnabled(Context c) {
		// A config without key 6, or no stored config at all, leaves the agent disabled.
		return AgentConfigIOHelper.loadConfig(c).get(Integer.valueOf(6)) != null;
	}
}
