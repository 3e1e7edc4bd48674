/*
 * Checks what MiAppApplication does in onCreate, which Robolectric runs when it builds the
 * manifest's Application before each test. Push state is read back through MiPushClient.PREFS and
 * KEY_TOPICS, and log lines through ShadowLog. The price test drives updatePriceMiTag through the
 * app's own preferences. There a stored charge total and an optional comma list of tier sizes
 * choose the one price_ topic that is subscribed.
 */
package com.xm.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** What the Application does at start: push tags and statistics. */
@RunWith(RobolectricTestRunner.class)
public class MiAppApplicationTest {
	private MiAppApplication app;

	@Before
	public void setUp() {
		app = (MiAppApplication) RuntimeEnvironment.getApplication();
	}

	/**
	 * Gives an empty set when nothing has been subscribed yet.
	 */
	private Set<String> topics() {
		return app.getSharedPreferences(MiPushClient.PREFS, Context.MODE_PRIVATE)
				.getStringSet(MiPushClient.KEY_TOPICS, new HashSet<String>());
	}

	private boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void registersAndSubscribesAtStart() {
		SharedPreferences push = app.getSharedPreferences(MiPushClient.PREFS, Context.MODE_PRIVATE);
		assertEquals(XMConfig.APP_ID, push.getString(MiPushClient.KEY_APP_ID, null));
		assertEquals(XMConfig.APP_KEY, push.getString(MiPushClient.KEY_APP_KEY, null));
		String today = MiAppApplication.getSimpleDate();
		assertTrue(topics().contains(today));
		assertTrue(topics().contains("price_1"));

		// The next start unsubscribes an earlier day's tag.
		MiAppApplication.getSharedPreferences().edit().putString("keyLoginTime", "20200101").commit();
		MiPushClient.subscribe(app, "20200101", null);
		app.onCreate();
		assertFalse(topics().contains("20200101"));
		assertTrue(topics().contains(today));
	}

	@Test
	public void priceTagFollowsTheCumulativeTiers() {
		SharedPreferences sp = MiAppApplication.getSharedPreferences();
		// A total of 3 with the default tiers gives price_6, and price_1 from the start is
		// dropped.
		sp.edit().putFloat(MiAppApplication.keyChargeNum, 3).commit();
		MiAppApplication.updatePriceMiTag();
		assertTrue(topics().contains("price_6"));
		assertFalse(topics().contains("price_1"));
		assertEquals("price_6", sp.getString(MiAppApplication.keyChargeTag, null));

		// 200 is beyond every tier, so all price_ topics go, yet keyChargeTag still holds the last
		// tag, price_6.
		sp.edit().putFloat(MiAppApplication.keyChargeNum, 200).commit();
		MiAppApplication.updatePriceMiTag();
		for (String topic : topics()) {
			assertFalse(topic, topic.startsWith("price_"));
		}
		assertEquals("price_6", sp.getString(MiAppApplication.keyChargeTag, null));

		// Tiers "2,2" give cumulative bounds 2 and 4, so a total of 3 passes 2 and lands at
		// price_4.
		sp.edit().putFloat(MiAppApplication.keyChargeNum, 3).putString(MiAppApplication.keyPriceArray, "2,2").commit();
		MiAppApplication.updatePriceMiTag();
		assertTrue(topics().contains("price_4"));
	}

	@Test
	public void statisticsLogTheDeviceAndHttpEvents() {
		// The device id line is logged under MI_STAT at start.
		assertTrue(logged("MI_STAT", MiStatInterface.getDeviceID(app) + " is the device."));

		HttpEvent event = new HttpEvent("http://127.0.0.1/stat", 200, 15);
		// addHttpEvent hands the same event back and logs its URL followed by its JSON form.
		assertEquals(event, URLStatsRecorder.addHttpEvent(event));

		assertTrue(logged("MI_STAT", "http://127.0.0.1/stat result =" + event.toJSON()));
	}
}
