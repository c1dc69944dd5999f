package com.sylefen.embeddedagent;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Builds and sends the HTTP requests to the server.
 */
class AgentConnection {

	/**
	 * Builds a POST that carries the entity as JSON.
	 * @param url
	 * @param entity
	 * @return
	 */
	protected static HttpPost buildPostRequest(String url, HttpEntity entity) {
		HttpPost request = new HttpPost(url);
		request.setEntity(entity);
		// The server receives exactly this content type, which the connection test checks.
		request.setHeader("Content-Type", "application/json");
		return request;
	}

	/**
	 * Sends the request.
	 * @param request
	 * @return the server's response, or null when no connection could be made
	 */
	@SuppressWarnings("deprecation")
	protected static HttpResponse makeConnection(HttpPost request) {
		try {
			return new DefaultHttpClient().execute(request);
		} catch (IOException e) {
			Log.w("EA", "Connection failed", e);
			return null;
		}
	}
}
