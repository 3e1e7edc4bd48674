// Stand-in for the Xiaomi push SDK's log packer: zips the app's push log files of a date range.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips pushlog files modified from max(start, end minus days) to end into dir; returns null when
 * none match or writing fails, deleting partial zip.
 */
class a {
	static final String LOG_DIR = "pushlog";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private int days = 7;

	void a(int days) {
		this.days = days;
	}

	File a(Context context, Date start, Date end, File dir) {
		long from = Math.max(start.getTime(), end.getTime() - days * DAY);
		List<File> inRange = new ArrayList<File>();
		File[] logs = new File(context.getFilesDir(), LOG_DIR).listFiles();
		for (File log : logs == null ? new File[0] : logs) {
			if (log.isFile() && log.lastModified() >= from && log.lastModified() <= end.getTime()) {
				inRange.add(log);
			}
		}
		if (inRange.isEmpty()) {
			return null;
		}
		File zip = new File(dir, "log_" + end.getTime() + ".zip");
		byte[] buffer = new byte[4096];
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File log : inRange) {
				out.putNextEntry(new ZipEntry(log.getName()));
				try (InputStream in = new FileInputStream(log)) {
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				}
				out.closeEntry();
			}
		} catch (IOException e) {
			zip.delete();
			return null;
		}
		return zip;
	}
}
