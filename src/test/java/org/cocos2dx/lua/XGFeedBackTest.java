/*
 * Drives the feedback dialog end to end against a local HttpServer on /feedback, which records
 * each request body and answers with the status field. FEED_BACK_URL is pointed at that server.
 * setUp builds AppActivity, which runs XGFeedBack.init, and makes a connected WIFI network the
 * active one. Each test opens the dialog with a Lua callback id, fills the phone and content
 * fields and clicks send. It then reads the value the bridge stored for that id, "OK" or "ERROR".
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;
import com.xg.com.mi.R;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The feedback dialog as the game opens it, posting to a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class XGFeedBackTest {
	private final List<String> bodies = new CopyOnWriteArrayList<String>();
	/**
	 * The status the handler answers with; a test sets 500 before sending.
	 */
	private int status = 200;
	private HttpServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/feedback", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				bodies.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			// -1 means the response has no body.
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		XGFeedBack.FEED_BACK_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/feedback";
		app = RuntimeEnvironment.getApplication();
		// Building the activity runs XGFeedBack.init(this) before any dialog is opened.
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// The type name is set by reflection because newInstance takes only the numeric type.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private Dialog showDialog(int callback) {
		XGFeedBack.showFeedBackDlg(callback);
		// Runs what showFeedBackDlg posted to the main looper before the latest dialog is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private void fill(Dialog dialog, String phone, String content) {
		((EditText) dialog.findViewById(R.id.feed_back_phone_text)).setText(phone);
		((EditText) dialog.findViewById(R.id.feed_back_content_text)).setText(content);
	}

	private String send(Dialog dialog, int callback) throws InterruptedException {
		dialog.findViewById(R.id.feed_back_btn_seed).performClick();
		// The answer comes back asynchronously, so the test polls up to 250 times 20 ms, about 5
		// seconds, running the main looper each time so results posted to it are delivered.
		for (int i = 0; i < 250 && Cocos2dxLuaJavaBridge.getLastValue(callback) == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return Cocos2dxLuaJavaBridge.getLastValue(callback);
	}

	@Test
	public void sendsFeedback() throws Exception {
		Dialog dialog = showDialog(101);
		fill(dialog, "13800000000", "卡住了");

		assertEquals("OK", send(dialog, 101));

		JSONObject body = new JSONObject(bodies.get(0));
		// The JSON body carries phone, mobile as manufacturer_model, and context holding the
		// message text.
		assertEquals("13800000000", body.getString("phone"));
		assertEquals(Build.MANUFACTURER + "_" + Build.MODEL, body.getString("mobile"));
		assertEquals("卡住了", body.getString("context"));
		assertEquals(app.getString(R.string.send_ok), ShadowToast.getTextOfLatestToast());
		// A good send closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void emptyFieldsSendNothingAndCloseCloses() throws Exception {
		Dialog dialog = showDialog(102);
		// An empty phone is refused first with its own toast; then, with a phone, an empty content
		// is refused with another.
		fill(dialog, "", "内容");
		dialog.findViewById(R.id.feed_back_btn_seed).performClick();
		assertEquals(app.getString(R.string.phone_unabled_empty), ShadowToast.getTextOfLatestToast());

		fill(dialog, "13800000000", "");
		dialog.findViewById(R.id.feed_back_btn_seed).performClick();
		assertEquals(app.getString(R.string.content_unabled_empty), ShadowToast.getTextOfLatestToast());

		shadowOf(Looper.getMainLooper()).idle();
		// Neither refused click reached the server or the callback.
		assertTrue(bodies.isEmpty());
		assertNull(Cocos2dxLuaJavaBridge.getLastValue(102));

		dialog.findViewById(R.id.feed_back_btn_close).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void serverErrorKeepsTheDialog() throws Exception {
		status = 500;
		Dialog dialog = showDialog(103);
		fill(dialog, "13800000000", "内容");

		// A 500 answer gives "ERROR" and the send_error toast, and the dialog stays open.
		assertEquals("ERROR", send(dialog, 103));

		assertEquals(1, bodies.size());
		assertEquals(app.getString(R.string.send_error), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
	}
}
