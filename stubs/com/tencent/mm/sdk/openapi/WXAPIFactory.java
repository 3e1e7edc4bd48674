// Stand-in for the WeChat SDK: hands requests to the WeChat app by an Intent and reads its answers.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static final int MIN_SUPPORTED_VERSION = 600;
	public static final String ACTION_SEND = "com.tencent.mm.action.SEND";
	public static final String EXTRA_APP_ID = "wx_app_id";
	public static final String EXTRA_TRANSACTION = "wx_transaction";
	public static final String EXTRA_SCENE = "wx_scene";
	public static final String EXTRA_IMAGE_PATH = "wx_image_path";
	public static final String EXTRA_IMAGE_DATA = "wx_image_data";
	public static final String EXTRA_THUMB_DATA = "wx_thumb_data";
	public static final String EXTRA_ERR_CODE = "wx_err_code";
	public static final String EXTRA_REQ_TYPE = "wx_req_type";

	/**
	 * checkSignature is ignored here, unlike the WeChat SDK, which uses it to decide whether to
	 * verify the WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredId = id;
				return isWXAppInstalled();
			}

			private PackageInfo wxPackage() {
				try {
					return context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			@Override
			public boolean isWXAppInstalled() {
				return wxPackage() != null;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				PackageInfo info = wxPackage();
				return info != null && info.versionCode >= MIN_SUPPORTED_VERSION;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent(ACTION_SEND).setPackage(WX_PACKAGE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(EXTRA_APP_ID, registeredId)
						.putExtra(EXTRA_TRANSACTION, req.transaction)
						.putExtra(EXTRA_REQ_TYPE, req.getType());
				if (req instanceof SendMessageToWX.Req) {
					SendMessageToWX.Req send = (SendMessageToWX.Req) req;
					intent.putExtra(EXTRA_SCENE, send.scene);
					intent.putExtra(EXTRA_THUMB_DATA, send.message.thumbData);
					intent.putExtra(EXTRA_IMAGE_PATH, send.message.mediaObject.imagePath);
					intent.putExtra(EXTRA_IMAGE_DATA, send.message.mediaObject.imageData);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				if (intent.hasExtra(EXTRA_ERR_CODE)) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra(EXTRA_REQ_TYPE)) {
					final int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
					BaseReq req = new BaseReq() {
						@Override
						public int getType() {
							return type;
						}
					};
					req.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
