// Stand-in for Xiaomi statistics: while auto-record is on, each recorded HTTP event goes through the
// app's filter.
package com.xiaomi.mistatistic.sdk;

import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

public class URLStatsRecorder {
	private static boolean autoRecord;
	private static HttpEventFilter eventFilter;

	public static void enableAutoRecord() {
		autoRecord = true;
	}

	public static void setEventFilter(HttpEventFilter filter) {
		eventFilter = filter;
	}

	/** Where the host hands in an HTTP event; returns what the filter kept, or null. */
	public static HttpEvent addHttpEvent(HttpEvent event) {
		if (!autoRecord) {
			return null;
		}
		return eventFilter == null ? event : eventFilter.onEvent(event);
	}
}
