// Stand-in for Xiaomi statistics (the statistics server is not rebuilt): keeps its settings and a
// device id made once.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiStatInterface {
	private static String appId;
	private static String channel;
	private static int uploadPolicy;
	private static boolean logEnabled;
	private static boolean catchExceptions;

	public static void initialize(Context context, String id, String key, String channelName) {
		appId = id;
		channel = channelName;
	}

	public static void setUploadPolicy(int policy, long interval) {
		uploadPolicy = policy;
	}

	public static void enableLog() {
		logEnabled = true;
	}

	public static void enableExceptionCatcher(boolean enable) {
		catchExceptions = enable;
	}

	public static synchronized String getDeviceID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("mistat_stand_in", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString("device_id", id).commit();
		}
		return id;
	}
}
