/*
 * Feedback form reached from Lua: init stores the context, showFeedBackDlg shows the dialog, and
 * its send button calls onFeedBack, which posts the phone and text as JSON on a background task.
 * Results come back as message codes to a static Handler, which shows or hides the progress
 * dialog, reports "OK" or "ERROR" to the stored Lua callback and shows a toast. All state is
 * static and shared, so init must come before any other call, and each new call replaces the
 * stored callback.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.xg.com.mi.R;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class XGFeedBack{
	
	private static final int INIT_DLG   = 10000;
	private static final int POST_INIT  = 20000;
	private static final int POST_OK    = 20001;
	private static final int POST_ERROR = 20002;
	private static final int POST_CANCEL= 20003;
	private static Context mContext = null;
	/**
	 * -1 means no Lua callback; handler results are reported only when it differs.
	 */
	private static int mCallback = -1;
	private static ProgressDialog mProgressDialog = null;
	private static Dialog mFeedBackDlg = null;
	public static String FEED_BACK_URL = "http://feedback.example/www/feedback/submit";
	
	/**
	 * The no-argument Handler is tied to the looper of the thread that initialises this class, and
	 * all dialog work runs there.
	 */
	private static Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case INIT_DLG:
				// Any open form is dismissed first, so at most one is shown.
				if (mFeedBackDlg != null) {
					mFeedBackDlg.dismiss();
					mFeedBackDlg = null;
				}
				mFeedBackDlg = new FeedBackDlg(mContext);
				mFeedBackDlg.show();
				break;
			case POST_INIT:
				XGFeedBack.showProgressDialog();
				break;
			case POST_OK:
				// Success calls back, hides the progress dialog, closes the form and shows a
				// toast; failure keeps the form open for another try.
				if (mCallback != -1) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallback, "OK");
				}
				XGFeedBack.dismissProgressDialog();
				if (mFeedBackDlg != null) {
					mFeedBackDlg.dismiss();
					mFeedBackDlg = null;
				}
				Toast.makeText(mContext, R.string.send_ok, Toast.LENGTH_SHORT).show();
				break;
			case POST_ERROR:
				if (mCallback != -1) {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallback, "ERROR");
				}
				XGFeedBack.dismissProgressDialog();
				Toast.makeText(mContext, R.string.send_error, Toast.LENGTH_SHORT).show();
				break;
			

			// POST_CANCEL lands here, so closing the form sends nothing to Lua.
			default:
				break;
			}
		}
		
	};
	
	public static void init(Context context) {
		mContext = context;
	}
	
	public static void showFeedBackDlg(int callback){
		mCallback = callback;
	    handler.sendEmptyMessage(INIT_DLG);
	}
	
	public static void onFeedBack(final String phoneText, final String contentText,int callback) {
		mCallback = callback;
		// The progress dialog is requested before the task starts, so it shows before any result
		// message can arrive.
		handler.sendEmptyMessage(POST_INIT);
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				int state = sendFeedBack(phoneText, contentText, false);
				// One retry is made only after a failed first post, with an available active
				// network whose type is MOBILE and whose extra info is cmwap; in every other case
				// the first result is posted as is.
				if (state == POST_ERROR) {
					ConnectivityManager cm=(ConnectivityManager)	mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo info=cm.getActiveNetworkInfo();
					if(info!=null && info.isAvailable())
					{
						// retry through the CMWAP proxy
						if(info.getTypeName().equalsIgnoreCase("MOBILE")&"cmwap".equals(info.getExtraInfo()))
						{
							state = sendFeedBack(phoneText, contentText, true);
						}
					}
				}
				// The result code is handed to the handler instead of touching the UI from this
				// background thread.
				handler.sendEmptyMessage(state);
				return null;
			}

		}.execute(0);
		
	}

	private static int sendFeedBack(final String phoneText, final String contentText, boolean isCMWap) {
		// Starts as POST_ERROR, so any exception or a status other than 200 reports failure.
		int state = POST_ERROR;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPost post = new HttpPost(FEED_BACK_URL);
			JSONObject obj = new JSONObject();
			obj.put("phone", phoneText);
			// Holds the manufacturer and model joined by an underscore, for example M_X for
			// manufacturer M and model X.
			String xinghao = Build.MANUFACTURER + "_" + Build.MODEL;
			obj.put("mobile", xinghao);
			obj.put("context", contentText);
			post.addHeader("Content-type", "application/octet-stream");
			post.addHeader("Charsert", "utf-8");
			StringEntity entity = new StringEntity(obj.toString(),"utf-8");
			post.setEntity(entity);
			if (isCMWap) {
				// On the retry path the request goes through this fixed proxy on port 80.
				HttpHost proxy = new HttpHost("10.0.0.172", 80);
				client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			}
			HttpResponse scrResponse = client.execute(post);
			if (scrResponse.getStatusLine().getStatusCode() == 200) {
				state = POST_OK;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after success or failure, releasing the connections of this per-call client.
			client.getConnectionManager().shutdown();
		}
		return state;
	}
	
	private static void showProgressDialog() {
		// Creates the dialog only when none is showing, so repeated POST_INIT messages do not
		// stack dialogs.
		if (mProgressDialog == null) {
			String title = mContext.getString(R.string.feed_back_title);
			String msg = mContext.getString(R.string.feed_back_sending);
			mProgressDialog = ProgressDialog.show(mContext, title, msg);
		}
	}
	
	private static void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so the next send can create a fresh progress dialog.
			mProgressDialog = null;
		}
	}
	
	
	/**
	 * Full-screen form whose close and send image buttons share one click handler.
	 */
	private static class FeedBackDlg extends Dialog implements View.OnClickListener{
		
		private EditText mPhoneEditText = null;
		private EditText mContentEditText = null;
		private Button   mSend = null;
		public FeedBackDlg(Context context) {
			super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			super.setContentView(R.layout.feed_back);
			ImageButton btnClose = (ImageButton) findViewById(R.id.feed_back_btn_close);
			btnClose.setOnClickListener(this);
			ImageButton btnSend = (ImageButton) findViewById(R.id.feed_back_btn_seed);
			btnSend.setOnClickListener(this);
			mPhoneEditText = (EditText) findViewById(R.id.feed_back_phone_text);
			mContentEditText = (EditText) findViewById(R.id.feed_back_content_text);
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.feed_back_btn_close:
				// The static reference is cleared before dismissing, so the next INIT_DLG builds a
				// new form.
				handler.sendEmptyMessage(POST_CANCEL);
				mFeedBackDlg = null;
				dismiss();
				break;
			case R.id.feed_back_btn_seed:
				final String phoneText = mPhoneEditText.getText().toString();
				final String contentText = mContentEditText.getText().toString();
				// Both fields must be non-empty; an empty one shows a toast and nothing is sent.
				if (TextUtils.isEmpty(phoneText)) {
					Toast.makeText(mContext, R.string.phone_unabled_empty, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(contentText)) {
					Toast.makeText(mContext, R.string.content_unabled_empty, Toast.LENGTH_SHORT).show();
				} else {
					onFeedBack(phoneText,contentText,mCallback);
				}
				break;

			default:
				break;
			}
		}
		
	}
	
}
