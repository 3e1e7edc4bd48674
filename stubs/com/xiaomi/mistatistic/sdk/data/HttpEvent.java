// Stand-in for Xiaomi statistics: one recorded HTTP request.
package com.xiaomi.mistatistic.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable record of one request; toJSON writes url, code and cost.
 */
public class HttpEvent {
	private final String url;
	private final int responseCode;
	private final long timeCost;

	public HttpEvent(String url, int responseCode, long timeCost) {
		this.url = url;
		this.responseCode = responseCode;
		this.timeCost = timeCost;
	}

	public String getUrl() {
		return url;
	}

	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		try {
			json.put("url", url);
			json.put("code", responseCode);
			json.put("cost", timeCost);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json;
	}
}
