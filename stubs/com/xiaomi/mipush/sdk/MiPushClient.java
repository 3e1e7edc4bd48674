// Stand-in for Xiaomi push (the push server is not rebuilt): keeps the registration and the
// subscribed topics in its own SharedPreferences file.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {
	public static final String PREFS = "mipush_stand_in";
	public static final String KEY_APP_ID = "app_id";
	public static final String KEY_APP_KEY = "app_key";
	public static final String KEY_TOPICS = "topics";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Only stores the app id and key, while the real client also registers the device with the
	 * push service.
	 */
	public static void registerPush(Context context, String appId, String appKey) {
		prefs(context).edit().putString(KEY_APP_ID, appId).putString(KEY_APP_KEY, appKey).commit();
	}

	public static void subscribe(Context context, String topic, String category) {
		setTopic(context, topic, true);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		setTopic(context, topic, false);
	}

	private static synchronized void setTopic(Context context, String topic, boolean subscribed) {
		Set<String> topics = new HashSet<String>(prefs(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
		if (subscribed) {
			topics.add(topic);
		} else {
			topics.remove(topic);
		}
		prefs(context).edit().putStringSet(KEY_TOPICS, topics).commit();
	}
}
