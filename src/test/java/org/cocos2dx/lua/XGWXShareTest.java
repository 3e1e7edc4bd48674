/*
 * Exercises XGWXShare through the WeChat SDK classes used here, which send a share as an activity
 * Intent to the WeChat package and read answers from Intent extras. Each test clears the singleton
 * mInstance and builds AppActivity, so the share object is made anew for that activity. A WeChat
 * package with a chosen versionCode is installed in the shadow PackageManager. Shares are read
 * back from the next started activity and decoded from their PNG byte extras. Lua callbacks are
 * read through Cocos2dxLuaJavaBridge after the main looper advances.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xg.com.mi.R;
import com.xg.com.mi.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sharing to the WeChat Timeline, and WeChat's answer through WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XGWXShareTest {
	private Application app;
	private AppActivity activity;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(XGWXShare.class, "mInstance", null); // a new process
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	private void installWeChat(int versionCode) {
		PackageInfo info = new PackageInfo();
		// isWXAppSupportAPI compares versionCode with MIN_SUPPORTED_VERSION, so that value passes
		// and one below fails.
		info.packageName = WXAPIFactory.WX_PACKAGE;
		info.versionCode = versionCode;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private Intent sentToWeChat() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(WXAPIFactory.WX_PACKAGE, intent.getPackage());
		// The default of -1 makes a missing scene fail the check.
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, intent.getIntExtra(WXAPIFactory.EXTRA_SCENE, -1));
		return intent;
	}

	private static Bitmap decode(Intent intent, String key) {
		byte[] bytes = intent.getByteArrayExtra(key);
		// A missing extra gives null bytes and throws here, failing the test.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	private String luaAfter500ms(int callback) {
		// Callbacks to Lua are delayed: in weChatAnswers the value is still null after idle() and
		// is set only once the clock has moved 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return Cocos2dxLuaJavaBridge.getLastValue(callback);
	}

	@Test
	public void sharesASdCardImage() throws Exception {
		installWeChat(WXAPIFactory.MIN_SUPPORTED_VERSION);
		File file = new File(app.getFilesDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 320 by 160 PNG on disk.
			Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		XGWXShare.getInstance(activity).shareSDCardBitmap(file.getPath(), 201);

		Intent intent = sentToWeChat();
		assertEquals(file.getPath(), intent.getStringExtra(WXAPIFactory.EXTRA_IMAGE_PATH));
		// The file goes by path; its thumbnail is scaled to width 40, an eighth of 320.
		assertEquals(40, decode(intent, WXAPIFactory.EXTRA_THUMB_DATA).getWidth());
	}

	@Test
	public void sharesAnAssetImage() {
		installWeChat(WXAPIFactory.MIN_SUPPORTED_VERSION);

		XGWXShare.getInstance(activity).shareAssetsBitmap("share.png", 202);

		Intent intent = sentToWeChat();
		// The asset decodes to width 160 and its thumbnail to 20, again an eighth.
		assertEquals(160, decode(intent, WXAPIFactory.EXTRA_IMAGE_DATA).getWidth());
		assertEquals(20, decode(intent, WXAPIFactory.EXTRA_THUMB_DATA).getWidth());
	}

	@Test
	public void sharesTheScoreImage() {
		installWeChat(WXAPIFactory.MIN_SUPPORTED_VERSION);

		// The last argument, 203, is the Lua callback id.
		XGWXShare.getInstance(activity).shareMsg(98765, 120, 30, 12, 203);

		Intent intent = sentToWeChat();
		Bitmap image = decode(intent, WXAPIFactory.EXTRA_IMAGE_DATA);
		// The image is 1280 by 720, and its thumbnail below is 160 by 90, an eighth each way.
		assertEquals(1280, image.getWidth());
		assertEquals(720, image.getHeight());
		// A corner pixel gives the background; some pixel in the box x 810-899, y 185-223 must
		// differ, showing something was drawn there.
		int background = image.getPixel(10, 10);
		boolean drawn = false;
		for (int x = 810; x < 900 && !drawn; x++) {
			for (int y = 185; y < 224 && !drawn; y++) {
				drawn = image.getPixel(x, y) != background;
			}
		}
		assertTrue("score drawn", drawn);
		Bitmap thumb = decode(intent, WXAPIFactory.EXTRA_THUMB_DATA);
		assertEquals(160, thumb.getWidth());
		assertEquals(90, thumb.getHeight());
	}

	@Test
	public void errorsAnswerError() throws Exception {
		XGWXShare share = XGWXShare.getInstance(activity);
		// No WeChat installed: ERROR and the wx_uninstall toast.
		share.shareMsg(1, 1, 1, 1, 204);
		assertEquals("ERROR", luaAfter500ms(204));
		assertEquals(app.getString(R.string.wx_uninstall), ShadowToast.getTextOfLatestToast());

		// One version below the minimum: ERROR and the wx_version_unsupport toast.
		installWeChat(WXAPIFactory.MIN_SUPPORTED_VERSION - 1);
		share.shareAssetsBitmap("share.png", 205);
		assertEquals("ERROR", luaAfter500ms(205));
		assertEquals(app.getString(R.string.wx_version_unsupport), ShadowToast.getTextOfLatestToast());

		installWeChat(WXAPIFactory.MIN_SUPPORTED_VERSION);
		// A path with no file behind it: ERROR and the share_error toast.
		share.shareSDCardBitmap(new File(app.getFilesDir(), "none.png").getPath(), 206);
		assertEquals("ERROR", luaAfter500ms(206));
		assertEquals(app.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());

		File text = new File(app.getFilesDir(), "note.txt");
		Files.write(text.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
		// A file that does not decode as an image: ERROR, and no intent goes to WeChat.
		share.shareSDCardBitmap(text.getPath(), 209);
		assertEquals("ERROR", luaAfter500ms(209));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void weChatAnswers() {
		installWeChat(WXAPIFactory.MIN_SUPPORTED_VERSION);
		XGWXShare.getInstance(activity).shareAssetsBitmap("share.png", 207);
		// handleIntent turns the err-code extra into a BaseResp with errCode 0, ERR_OK.
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, 0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		// The success toast shows at once, but the Lua "OK" comes only after 500 ms.
		assertNull(Cocos2dxLuaJavaBridge.getLastValue(207));
		assertEquals("OK", luaAfter500ms(207));
		assertTrue(entry.isFinishing());

		XGWXShare.getInstance(activity).shareAssetsBitmap("share.png", 208);
		entry = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra(WXAPIFactory.EXTRA_ERR_CODE, -2)).setup().get();
		assertEquals("ERROR", luaAfter500ms(208));
		assertEquals(app.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());

		// With only a request type, handleIntent calls onReq instead; the entry activity still
		// finishes.
		entry = Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra(WXAPIFactory.EXTRA_REQ_TYPE, 3)).setup().get();
		assertTrue(entry.isFinishing());
	}
}
