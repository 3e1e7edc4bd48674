// Stand-in for the Xiaomi game SDK (billing and sign-in are not rebuilt): keeps the app info only.
package com.xiaomi.gamecenter.sdk;

import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

public class MiCommplatform {
	private static MiAppInfo appInfo;

	public static void Init(Context context, MiAppInfo info) {
		appInfo = info;
	}
}
