package com.sylefen.embeddedagent;

/**
 * The facts of one session that are sent to the server.
 */
class AgentSession {

	private final String uuid;
	private final long startTimeEpochSeconds;
	/**
	 * In seconds, like the start time.
	 */
	private final long duration;
	/**
	 * May be null. Then no location keys are sent.
	 */
	private final double[] location;

	/**
	 * @param uuid The session's id
	 * @param startTimeEpochSeconds The session's start
	 * @param duration The session's length in seconds
	 * @param location Optional location as [latitude, longitude]
	 */
	public AgentSession(String uuid, long startTimeEpochSeconds, long duration, double[] location) {
		this.uuid = uuid;
		this.startTimeEpochSeconds = startTimeEpochSeconds;
		this.duration = duration;
		this.location = location;
	}

	/**
	 * @return the session's id
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * @return the session's start in epoch seconds
	 */
	public long getStartTimeEpochSeconds() {
		return startTimeEpochSeconds;
	}

	/**
	 * @return the session's length in seconds
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * @return the location as [latitude, longitude], or null
	 */
	public double[] getLocation() {
		return location;
	}
}
