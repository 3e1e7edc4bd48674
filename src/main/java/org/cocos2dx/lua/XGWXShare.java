/*
 * Shares images to the WeChat Timeline through the WeChat SDK and reports each outcome to Lua and
 * as a toast. A singleton keeps the SDK handle and the current Activity in static fields, so
 * getInstance or init must run before any share method uses mApi or mContext. Each share method
 * stores the Lua callback id, checks that WeChat is installed and supports the API, builds an
 * image message with a small PNG thumbnail and sends it. Failures go through shareResult, which
 * queues messages on a static Handler that calls Lua once and shows a string-resource toast.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.xg.com.mi.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class XGWXShare {

	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	/**
	 * MSG_TEXT carries a string resource id in arg1; MSG_CALLBACK carries "OK" or "ERROR" in obj.
	 */
	public static final int MSG_TEXT = 1688;
	public static final int MSG_CALLBACK = 1689;

	private static IWXAPI mApi = null;
	private static Activity mContext = null;
	private static XGWXShare mInstance = null;
	/**
	 * Lua function handle for the pending share, with -1 meaning none; each share overwrites it,
	 * so only the latest caller hears back.
	 */
	public static int mCallback = -1;
	/**
	 * Created without a looper argument, so it binds to the looper of the thread that first loads
	 * this class.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_TEXT:
				Toast.makeText(mContext, msg.arg1, Toast.LENGTH_SHORT).show();
				break;
			case MSG_CALLBACK:
				// The handle is cleared after one call, so a second queued MSG_CALLBACK reaches
				// Lua nowhere.
				if (mCallback != -1) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallback,
							(String) msg.obj);
					mCallback = -1;
				}
				break;

			}
		}

	};

	/**
	 * The first call creates the instance and registers with WeChat; later calls only swap the
	 * Activity, so mApi keeps the context it was created with.
	 */
	public static XGWXShare getInstance(Activity context) {
		if (mInstance == null) {
			mInstance = new XGWXShare(context);
		} else {
			mInstance.setContext(context);
		}
		return mInstance;
	}

	public static void init(Activity context) {
		XGWXShare.getInstance(context);
	}

	public XGWXShare(Activity context) {
		mApi = WXAPIFactory.createWXAPI(context, APP_ID, true);
		mApi.registerApp(APP_ID);
		setContext(context);
	}

	public void setContext(Activity context) {
		mContext = context;
	}

	public IWXAPI getApiInstance() {
		return mApi;
	}

	/**
	 * 图库分享接口
	 */
	public void shareSDCardBitmap(String url, int callback) {
		System.err.println("============ " + url + " ============");
		// Stored before the checks so that early failures are still reported to Lua.
		mCallback = callback;
		if (!mApi.isWXAppInstalled()) {
			shareResult(R.string.wx_uninstall);
		} else if (!mApi.isWXAppSupportAPI()) {
			shareResult(R.string.wx_version_unsupport);
		} else {
			File file = new File(url);
			if (file.exists()) {
				mApi.registerApp(APP_ID);
				// 初始化 WXImageObject 和 WXMediaMessage 对象
				WXImageObject imgObj = new WXImageObject();
				imgObj.setImagePath(url);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				// The full decode only proves the file is a readable image and is recycled at
				// once; the share itself uses the path set above.
				Bitmap bmp = BitmapFactory.decodeFile(url);
				if (bmp == null) {
					shareResult(R.string.share_error);
					return;
				}
				// Sampled at one eighth per side, so a 1280x720 image gives a 160x90 thumbnail.
				Options op = getBitmapOptions();
				Bitmap thumbBmp = BitmapFactory.decodeFile(url, op);
				bmp.recycle();
				// Passing true recycles thumbBmp once its PNG bytes are taken.
				msg.thumbData = bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				// On the send path this method never calls shareResult, so any later report comes
				// from outside this method.
				mApi.sendReq(req);
			} else {
				shareResult(R.string.share_error);
			}
		}
	}

	/**
	 * 分享资源目录图片的分享接口
	 */
	public void shareAssetsBitmap(String url, int callback) {
		System.err.println("============ " + url + " ============");
		mCallback = callback;
		if (!mApi.isWXAppInstalled()) {
			shareResult(R.string.wx_uninstall);
		} else if (!mApi.isWXAppSupportAPI()) {
			shareResult(R.string.wx_version_unsupport);
		} else {
			try {
				mApi.registerApp(APP_ID);
				// 初始化 WXImageObject 和 WXMediaMessage 对象
				InputStream in = mContext.getAssets().open(url);
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				WXImageObject imgObj = new WXImageObject(bmp);
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				Options op = getBitmapOptions();
				in = mContext.getAssets().open(url);
				Bitmap thumbBmp = BitmapFactory.decodeStream(in, new Rect(0, 0, 0, 0), op);
				in.close();
				bmp.recycle();
				msg.thumbData = bmpToByteArray(thumbBmp, true);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				mApi.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
				shareResult(R.string.share_error);
			}
		}
	}

	/**
	 * 分享屏幕的接口
	 */
	public void shareMsg(int score, int okCount, int maxComboOkCount,
			int maxMaintainOkTime, int callback) {
		mCallback = callback;
		if (!mApi.isWXAppInstalled())
		{
			shareResult(R.string.wx_uninstall);
		} else if (!mApi.isWXAppSupportAPI()) {
			shareResult(R.string.wx_version_unsupport);
		} else {
			Bitmap canvasBitmap = null;
			try {
				Options options = new Options();
				// RGB_565 has no alpha and uses half the memory of ARGB_8888.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inDither = false;
				Bitmap bmp = BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.game_share_bg,
						options);
				// A mutable copy is needed because a Canvas can only draw onto a mutable bitmap.
				canvasBitmap = bmp.copy(Bitmap.Config.RGB_565, true);
				bmp.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Null here means the decode or copy above threw and was caught.
			if (canvasBitmap == null) {
				shareResult(R.string.share_error);
			} else {
				Canvas canvas = new Canvas(canvasBitmap);
				String str = score + "";
				// Coordinates are pixels on the background image; the score uses size 52, the
				// other stats 40, each with its own outline and fill colours.
				drawText(canvas, str, 810, 223, 52, 0xff523506, 0xfffff600);
				str = okCount + "";
				drawText(canvas, str, 810, 305, 40, 0xff523506, 0xfffff600);
				str = maxComboOkCount + "";
				drawText(canvas, str, 810, 360, 40, 0xff1d4f01, 0xffffffff);
				str = maxMaintainOkTime + "";
				drawText(canvas, str, 810, 413, 40, 0xff1d4f01, 0xffffffff);

				try {
					mApi.registerApp(APP_ID);
					// 初始化 WXImageObject 和 WXMediaMessage 对象
					WXImageObject imgObj = new WXImageObject(canvasBitmap);
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;

					// Scaled to a fixed 160x90, whatever the background's aspect ratio.
					Bitmap thumbBmp = Bitmap.createScaledBitmap(canvasBitmap,
							160, 90, true);
					canvasBitmap.recycle();
					msg.thumbData = bmpToByteArray(thumbBmp, true);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
					mApi.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
					shareResult(R.string.share_error);
				}
			}
		}
	}

	public static void shareResult(int result) {
		// Any result other than share_success, such as wx_uninstall, is sent to Lua as "ERROR".
		boolean showSuccess = result == R.string.share_success;
		if (mCallback != -1) {
			Message msg = Message.obtain();
			msg.what = MSG_CALLBACK;
			msg.obj = showSuccess ? "OK" : "ERROR";

			// The 500 ms delay lets the undelayed toast message below be handled before the Lua
			// callback.
			mHandler.sendMessageDelayed(msg, 500);
		}

		// Passing -1 reports to Lua without showing a toast.
		if (result != -1) {
			Message msg = Message.obtain();
			msg.what = MSG_TEXT;
			msg.arg1 = result;
			mHandler.sendMessage(msg);
		}
	}

	public static Options getBitmapOptions() {
		Options op = new Options();
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		// Dividing each side by 8 leaves 64 times fewer pixels.
		op.inSampleSize = 8;
		op.inDither = false;

		return op;
	}

	private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		// PNG is lossless, so the quality value 100 has no effect on the output.
		bmp.compress(CompressFormat.PNG, 100, output);

		if (needRecycle)
			bmp.recycle();

		byte[] result = output.toByteArray();

		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		System.err.println("======== " + result.length + " ===========");

		return result;
	}

	private String buildTransaction(final String type) {
		// Gives "img" plus the current milliseconds, so two calls in the same millisecond share an
		// id.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void drawText(Canvas canvas, String text, float x, float y,
			int size, int color, int textColor) {
		// Eight one-pixel offset copies in color form an outline, then the fill in textColor is
		// drawn on top at the baseline point x, y.
		Paint paint = new Paint();
		paint.setFakeBoldText(true);

		paint.setTextSize(size);
		paint.setAntiAlias(true);
		paint.setColor(color);

		canvas.drawText(text, x, y + 1, paint);
		canvas.drawText(text, x, y - 1, paint);
		canvas.drawText(text, x + 1, y, paint);
		canvas.drawText(text, x + 1, y + 1, paint);
		canvas.drawText(text, x + 1, y - 1, paint);
		canvas.drawText(text, x - 1, y, paint);
		canvas.drawText(text, x - 1, y + 1, paint);
		canvas.drawText(text, x - 1, y - 1, paint);

		paint.setColor(textColor);
		canvas.drawText(text, x, y, paint);
	}
}
