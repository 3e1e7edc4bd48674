/*
 * Runs the update service against a local HttpServer that answers each path from the served map
 * with 200, or 404 when the path is absent, and records every requested path. Each test starts the
 * app activity and takes the service intent it sent. It runs that intent through a new XGServer,
 * then waits until the worker thread sleeps, which marks the end of one check pass. The XGFunc and
 * XGVariable statics carry state between the app, the service and the tests. setUp therefore
 * resets the server URL, the time window, the refresh interval and the service handle before every
 * test.
 */
package com.xg.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The self-update service against an update server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class XGServerTest {
	/**
	 * Bodies keyed by path without the leading slash, e.g. "res/b.png"; a concurrent map because
	 * the server's handler thread reads it while the test thread writes.
	 */
	private final Map<String, byte[]> served = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Every path the service asked for, misses included, so a test can prove a file was never
	 * fetched.
	 */
	private final List<String> requested = new CopyOnWriteArrayList<String>();
	private HttpServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back below to build XG_URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The path "/res/b.png" becomes "res/b.png", the form used as a key in served.
			String name = exchange.getRequestURI().getPath().substring(1);
			requested.add(name);
			byte[] body = served.get(name);
			// A length of -1 sends the 404 with no body; otherwise the exact byte count goes out,
			// so a test can make a listed size differ from what is sent.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		XGConstant.XG_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// A window from 00:00 to 23:59 lets the service check at almost any time; one test narrows
		// it.
		XGVariable.check = "00:00-23:59";
		// One hour between passes, so after its first pass the thread sleeps long enough to be
		// seen as TIMED_WAITING.
		XGVariable.REFRESH_INTERVAL = 60 * 60 * 1000;
		XGFunc.mServer = null; // a new process has no service yet
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void serve(String name, String body) {
		served.put(name, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the app, hands the service intent it sent to a new XGServer and waits for one pass. */
	private XGServer startAppAndService() throws Exception {
		Robolectric.buildActivity(AppActivity.class).setup();
		Intent intent = shadowOf(app).getNextStartedService();
		XGServer service = Robolectric.buildService(XGServer.class, intent).create().startCommand(0, 1).get();
		// The worker thread is private, so it is read by reflection.
		Field field = XGServer.class.getDeclaredField("mThread");
		field.setAccessible(true);
		Thread thread = (Thread) field.get(service);
		// Polls up to 200 times 50 ms, about 10 seconds, until the thread sleeps between passes;
		// the assert fails the test if it never does.
		for (int i = 0; i < 200 && thread.getState() != Thread.State.TIMED_WAITING; i++) {
			Thread.sleep(50);
		}
		assertEquals(Thread.State.TIMED_WAITING, thread.getState());
		return service;
	}

	@Test
	public void downloadsANewerVersion() throws Exception {
		// update.bin gives the version, then name,size pairs split by semicolons: a.lua with 5
		// bytes ("hello") and res/b.png with 3 ("png").
		serve("check.bin", "3@1");
		serve("update.bin", "3@a.lua,5;res/b.png,3");
		serve("a.lua", "hello");
		serve("res/b.png", "png");

		startAppAndService();

		// The version and the update flag are set, and each file sits under cachePath with its
		// subfolder kept.
		assertEquals(3, XGFunc.getVersion());
		assertTrue(XGFunc.isHasUpdate());
		assertEquals("hello", new String(Files.readAllBytes(new File(XGVariable.cachePath + "a.lua").toPath())));
		assertEquals(3, new File(XGVariable.cachePath + "res/b.png").length());
	}

	@Test
	public void badUpdatesStoreNothing() throws Exception {
		// An update file the server cannot send leaves the service checking.
		serve("check.bin", "1@0");
		// No update.bin is served, so that request gets a 404 and the version stays 0.
		startAppAndService();
		assertEquals(0, XGFunc.getVersion());

		// A listed size that does not match what the server sends.
		serve("check.bin", "2@0");
		// a.lua is listed as 9 bytes but the server sends 5, so the version stays 0 and no update
		// is flagged.
		serve("update.bin", "2@a.lua,9");
		serve("a.lua", "hello");
		startAppAndService();
		assertEquals(0, XGFunc.getVersion());
		assertFalse(XGFunc.isHasUpdate());

		// A file name that leaves the cache folder is neither fetched nor written.
		serve("check.bin", "4@0");
		// The second entry climbs out of the cache folder; the whole update is rejected, that name
		// is never requested and no file appears beside the files dir.
		serve("update.bin", "4@a.lua,5;../x.lua,3");
		serve("x.lua", "out");
		startAppAndService();
		assertEquals(0, XGFunc.getVersion());
		assertFalse(new File(app.getFilesDir(), "x.lua").exists());
		assertFalse(requested.contains("../x.lua"));

		// Outside the time window nothing is fetched.
		requested.clear();
		// Two hours ahead gives a half-hour window the current time cannot fall in, e.g. at 14:10
		// the window is 16:00-16:30; % 24 wraps 23 + 2 to 01.
		int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24;
		XGVariable.check = String.format("%02d:00-%02d:30", hour, hour);
		startAppAndService();
		// Not even check.bin is requested.
		assertTrue(requested.isEmpty());
	}

	@Test
	public void appliesTheUpdateOnTheNextStart() throws Exception {
		String files = app.getFilesDir().getAbsolutePath();
		File cached = new File(files + "/temp/res/b.png");
		cached.getParentFile().mkdirs();
		// Puts a 3-byte file into the temp folder that cachePath points at.
		Files.write(cached.toPath(), new byte[] {1, 2, 3});

		// Without the new-version flag nothing is copied.
		Robolectric.buildActivity(AppActivity.class).setup();
		assertFalse(new File(files + "/cache/res/b.png").exists());

		// With the flag set, the next start copies temp into both cache and backup, clears the
		// flag and leaves the search path at the cache folder.
		XGFunc.setUpdateEnable(true);
		Robolectric.buildActivity(AppActivity.class).setup();

		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(files + "/cache/res/b.png").toPath()));
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(files + "/backup/res/b.png").toPath()));
		assertFalse(XGFunc.isHasUpdate());
		assertEquals(files + "/cache/", XGFunc.getSearchPath());
	}

	@Test
	public void restartsTheLauncherActivity() throws Exception {
		// Version 0 with no update, so the first pass just finishes and leaves the service
		// running.
		serve("check.bin", "0@0");
		startAppAndService();
		Bundle bundle = new Bundle();
		bundle.putInt(XGConstant.CMD_TYPE, XGConstant.CMD_RESTART_ACTIVITY);
		bundle.putInt(XGConstant.CMD_PARAM, 50);
		// startServer sends a service intent carrying the command bundle; Robolectric does not
		// deliver it, so the test passes it to another XGServer with start id 2 by hand.
		XGFunc.startServer(bundle);
		Intent command = shadowOf(app).getNextStartedService();
		Robolectric.buildService(XGServer.class, command).create().startCommand(0, 2);

		Intent started = null;
		// The restart does not show up at once, so the test polls up to 100 times 20 ms, about 2
		// seconds.
		for (int i = 0; i < 100 && started == null; i++) {
			Thread.sleep(20);
			started = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull(started);
		assertEquals(AppActivity.class.getName(), started.getComponent().getClassName());
	}
}
