package com.sylefen.embeddedagent;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads facts about the device that events record.
 */
class AgentEnvironmentHelper {

	/**
	 * The last known location of the GPS provider.
	 * @param context
	 * @return {latitude, longitude}, or null when there is none or the permission is missing
	 */
	public static double[] getGPS(Context context) {
		try {
			LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only the GPS provider is consulted; a fix from any other provider is not used.
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return (location == null) ? null : new double[] { location.getLatitude(), location.getLongitude() };
		} catch (SecurityException e) {
			return null;
		}
	}
}
