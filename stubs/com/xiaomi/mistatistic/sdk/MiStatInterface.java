// Stand-in for Xiaomi statistics (the statistics server is not rebuilt): keeps a device id made once.
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class MiStatInterface {
	// No statistics server here: the settings have nothing to act on.
	public static void initialize(Context context, String id, String key, String channelName) {
	}

	public static void setUploadPolicy(int policy, long interval) {
	}

	public static void enableLog() {
	}

	public static void enableExceptionCatcher(boolean enable) {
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
