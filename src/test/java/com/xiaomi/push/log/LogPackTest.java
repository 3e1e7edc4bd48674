/*
 * Checks the push SDK's log pack task against three log files, 1, 2 and 10 days old, in the files
 * dir. The task covers the last five days. After b() the test expects a zip of only the first two
 * logs in .logcache under the external files dir. After c() it expects that zip queued in a of
 * uploader, and the queue emptied once the main looper runs. With storage unmounted neither step
 * leaves a file or a queue entry.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The push SDK's uploader runs the pack task c: b() packs the logs, c() queues and sends them. */
@RunWith(RobolectricTestRunner.class)
public class LogPackTest {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private final long now = System.currentTimeMillis();
	private Application app;
	private b uploader;
	private c task;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		File logs = new File(app.getFilesDir(), a.LOG_DIR);
		logs.mkdirs();
		// Against a range of now minus 5 days to now, log0 (1 day) and log1 (2 days) fall inside
		// and log2 (10 days) does not.
		long[] ages = {1, 2, 10};
		for (int i = 0; i < ages.length; i++) {
			File log = new File(logs, "log" + i + ".txt");
			Files.write(log.toPath(), ("log " + i).getBytes());
			// The files are dated by last-modified time, which the test expects the range to be
			// matched against.
			log.setLastModified(now - ages[i] * DAY);
		}
		uploader = new b(app);
		task = new c(uploader, 7, new Date(now - 5 * DAY), new Date(now), "user", "remark", true);
	}

	@Test
	public void packsTheLogsOfTheRangeAndQueuesThem() throws Exception {
		// The pack is written to external storage, so it must be mounted here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		task.b();

		assertEquals(new File(app.getExternalFilesDir(null), ".logcache"), task.packedFile.getParentFile());
		Set<String> names = new HashSet<String>();
		try (ZipFile zip = new ZipFile(task.packedFile)) {
			for (ZipEntry entry : Collections.list(zip.entries())) {
				names.add(entry.getName());
			}
		}
		assertEquals(Set.of("log0.txt", "log1.txt"), names);

		task.c();
		assertEquals(task.packedFile, uploader.a.peek().file);
		// Runs what c() posted to the main looper; afterwards the queue is expected to be empty.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(uploader.a.isEmpty());
	}

	@Test
	public void packsNothingWithoutExternalStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);

		task.b();
		task.c();

		assertNull(task.packedFile);
		assertFalse(new File(app.getExternalFilesDir(null), ".logcache").exists());
		assertTrue(uploader.a.isEmpty());
	}
}
