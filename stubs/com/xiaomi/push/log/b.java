// Stand-in for the Xiaomi push SDK's log uploader (the log server is not rebuilt): drains its queue
// and logs each entry.
package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Draining runs once on the main looper after the given delay; entries queued after it empties
 * wait for another call.
 */
public class b {
	final Context b_3;
	final ConcurrentLinkedQueue<c> a = new ConcurrentLinkedQueue<c>();

	public b(Context context) {
		b_3 = context;
	}

	abstract class b_2 {
		public abstract void b();

		public abstract void c();
	}

	class c {
		final String user;
		final String remark;
		final File file;
		final boolean uploadNow;

		c(String user, String remark, File file, boolean uploadNow) {
			this.user = user;
			this.remark = remark;
			this.file = file;
			this.uploadNow = uploadNow;
		}
	}

	static void access$2000(final b uploader, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				for (c entry; (entry = uploader.a.poll()) != null; ) {
					Log.i("MiPushLog", "upload " + entry.file + " of " + entry.user + " (" + entry.remark + ")");
				}
			}
		}, delay);
	}
}
