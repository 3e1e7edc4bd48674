// Stand-in for a Xiaomi push SDK helper: whether external storage can be written.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {
	public static boolean d() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
