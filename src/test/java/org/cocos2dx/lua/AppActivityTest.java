/*
 * Starts the app from the manifest's launch intent and checks the result. The search path should
 * point at files/cache/ and that folder should exist. A service intent with ACTION_SERVER should
 * have gone out and resolve to XGServer through the manifest.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xg.server.XGConstant;
import com.xg.server.XGServer;
import com.xg.server.XGVariable;
import com.xm.pay.MiAppApplication;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android does: the Application from the manifest, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
	@Test
	public void startsTheGame() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MiAppApplication);
		// Null here would mean the manifest declares no launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

		Robolectric.buildActivity(AppActivity.class, launch).setup();

		// The trailing slash is expected because the paths are built by string concatenation.
		assertEquals(new File(app.getFilesDir(), "cache").getAbsolutePath() + "/", XGVariable.searchPath);
		assertTrue(new File(XGVariable.searchPath).isDirectory());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(XGConstant.ACTION_SERVER, service.getAction());
		// resolveService matches the intent's action against the service filters in the manifest.
		assertEquals(XGServer.class.getName(),
				app.getPackageManager().resolveService(service, 0).serviceInfo.name);
	}
}
