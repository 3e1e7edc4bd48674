/*
 * Each start points the shared XGVariable paths at temp, cache and backup folders under the files
 * dir before any update call, because the update code that follows reads them; the tests show a
 * flagged update copied over and the update service started.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.xg.server.XGFunc;
import com.xg.server.XGVariable;

/**
 * The launcher activity. The engine's own activity is not rebuilt here; this one sets up the
 * update folders, applies a downloaded update and prepares feedback and sharing.
 */
public class AppActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String files = getFilesDir().getAbsolutePath();
		XGVariable.cachePath = files + "/temp/";
		XGVariable.searchPath = files + "/cache/";
		XGVariable.backupPath = files + "/backup/";
		XGFunc.init(this, null);
		XGFunc.update(false);
		XGFeedBack.init(this);
		XGWXShare.init(this);
	}
}
