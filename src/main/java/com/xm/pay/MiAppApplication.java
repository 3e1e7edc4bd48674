/*
 * Application start-up that stores the context and a private preferences file in statics,
 * initialises the game platform SDK with XMConfig's ID and key, then, only in the main process,
 * registers for push and subscribes to a date tag and a price tag. Statistics and URL recording
 * are set up in every process. The static helpers read the statics set in onCreate, so they need
 * onCreate to have run first.
 */
package com.xm.pay;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mistatistic.sdk.MiStatInterface;
import com.xiaomi.mistatistic.sdk.URLStatsRecorder;
import com.xiaomi.mistatistic.sdk.controller.HttpEventFilter;
import com.xiaomi.mistatistic.sdk.data.HttpEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiAppApplication extends Application {
	private static Context mContext;
	private static final String keyLoginTime="keyLoginTime";
	public static final String spName="tagName";
	public static final String keyChargeTag = "keyChargeTag";
	public static final String keyPriceArray = "keyPriceArray";
	public static final String keyChargeNum = "keyChargeNum";
	public static final String TAG="com.xg.com.mi";
	private static SharedPreferences sp;
	public static MiAppInfo appInfo;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		 // sp and mContext are assigned only here, so getSharedPreferences and updatePriceMiTag
		 // depend on onCreate having run.
		 sp = this.getSharedPreferences(spName,Context.MODE_PRIVATE);  
		appInfo = new MiAppInfo() ;
		appInfo.setAppId(XMConfig.APP_ID) ;
		appInfo.setAppKey(XMConfig.APP_KEY) ;
	    MiCommplatform.Init(this, appInfo) ;  
	    
        // Other processes of the app skip push registration and tag subscription but still get the
        // platform and stats setup.
        if (shouldInit()) {  
        	Log.e(TAG, "shouldInit");
            MiPushClient.registerPush(this, XMConfig.APP_ID, XMConfig.APP_KEY);  
            registerMiTag();
        }  
        initState();
	}
	
	private void initState(){
		 MiStatInterface.initialize(getApplicationContext(), XMConfig.APP_ID, XMConfig.APP_KEY, "default channel");
	        MiStatInterface.setUploadPolicy(3, 0);
	        MiStatInterface.enableLog();
	        MiStatInterface.enableExceptionCatcher(true);
	        URLStatsRecorder.enableAutoRecord();
	        // Logs each recorded HTTP event and returns it unchanged, so nothing is filtered out.
	        URLStatsRecorder.setEventFilter(new HttpEventFilter() {
	            @Override
	            public HttpEvent onEvent(HttpEvent event) {
	                // 格式化事件供打印
	                Log.d("MI_STAT", event.getUrl() + " result =" + event.toJSON());
	                return event;
	            }
	        });
	        Log.e("MI_STAT", MiStatInterface.getDeviceID(this) + " is the device.");
	}
	
	
	public static SharedPreferences getSharedPreferences(){
		return sp ;
	}
	
	private void registerMiTag(){
		// TAG doubles as the default meaning no tag is saved; otherwise the earlier date tag is
		// unsubscribed before today's is stored and subscribed.
		String loginTime=sp.getString(keyLoginTime, TAG);
		if(!loginTime.equals(TAG)) MiPushClient.unsubscribe(this, loginTime, null);
		
		String newTag=getSimpleDate();
		Log.e(TAG, "newTag:"+newTag);
		sp.edit().putString(keyLoginTime, newTag).commit();
        MiPushClient.subscribe(this, newTag, null);
        updatePriceMiTag();
	}
	
	public static void updatePriceMiTag(){
		// Price bands are running sums of the stored list: with the default "1,5,100" they are 1,
		// 6 and 106, so a charge of 0 gives price_1, a charge of 3 gives price_6, and a charge of
		// 200 matches none, leaving no tag subscribed and keyChargeTag unchanged.
		float chargeNum=sp.getFloat(keyChargeNum, 0);
		String chargeTag=sp.getString(keyChargeTag, TAG);
		// The previous price tag is always dropped first, before the new band is worked out.
		if(!chargeTag.equals(TAG)) MiPushClient.unsubscribe(mContext, chargeTag, null);
		int priceNum=0;
		 String priceArrayStr=sp.getString(keyPriceArray, "1,5,100");
		String[] priceArry= priceArrayStr.split(",");
		for(int i=0;i<priceArry.length;i++){
			// A non-numeric entry in the list makes Integer.valueOf throw NumberFormatException
			// out of this method.
			priceNum+=Integer.valueOf(priceArry[i]);
			Log.e(TAG, "priceNum:"+priceNum);
			if(chargeNum<priceNum){
				MiPushClient.subscribe(mContext, "price_"+priceNum, null);
				sp.edit().putString(keyChargeTag, "price_"+priceNum).commit();
				break;
			}
		}
		
	}

	
	@SuppressLint("SimpleDateFormat")
	public static String getSimpleDate(){
        // Gives today's date as eight digits, such as 20240131, so the tag changes once per day.
        return  new SimpleDateFormat("yyyyMMdd").format(new Date()) ;   
	}
	
	   
    
    private boolean shouldInit() {  
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));  
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();  
        String mainProcessName = getPackageName();  
        int myPid = android.os.Process.myPid();  
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {  
            // True only when a running process has this pid and is named exactly as the package,
            // which is the main process.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {  
                return true;  
            }  
        }  
        return false;  
    }  
    
    
}
