/*
 * Receives callbacks from the WeChat SDK. On first creation and on every new intent, it hands the
 * launching intent to the shared IWXAPI from XGWXShare, which dispatches to onReq or onResp.
 * Requests are only logged. Responses are mapped to a share-result string resource id and passed
 * to XGWXShare.shareResult. Every callback ends by finishing the activity, so it never stays on
 * screen.
 */
package com.xg.com.mi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.xg.com.mi.R;

import org.cocos2dx.lua.XGWXShare;

/**
 * 此类 继承与IWXAPIEventHandler， 
 * 当微信给第三方应用发送请求(向微信请求数据)时，WXEntryActivity类 重写onReq()方法接收读取微信发送的数据，
 * 当向微信发送信息时，微信运行后返回您发送的应用程序 ，WXEntryActivity类重写 onResp()方法，
 * 执行你想要的操作
 * 
 */



public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** Called when the activity is first created. */
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        IWXAPI api = XGWXShare.getInstance(this).getApiInstance();        
        api.handleIntent(getIntent(), this);
        
        
        
    }
    
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent must come first so that getIntent below returns the new intent, not the one
        // the activity was created with.
        setIntent(intent);
        
        IWXAPI api = XGWXShare.getInstance(this).getApiInstance();   
        api.handleIntent(getIntent(), this);
        
        
    }
    
    @Override
    public void onReq(BaseReq req){
        switch (req.getType()){
            case 3:
                // 微信请求App提供内容， 需要app提供内容后使用sendResp需要向微信发送内容
                System.err.println("========== Get message from wx ==========");
                
                break;
                
            case 4:
                // wx在给自己发送消息
                System.err.println("========== Show message from wx ==========");
                break;
                
            default:
                System.err.println("========== Unkown message from wx ==========");
                break;
        }
        // Finishes for every request type, including unknown ones.
        finish();
        
        
    }
    
    @Override
    public void onResp(BaseResp resp){
        int result;
        
        // Any errCode other than these three falls to share_unknown, so share_error is never
        // chosen here.
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.share_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.share_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.share_deny;
                break;
                
            default:
                result = R.string.share_unknown;
                break;
        }  
        
        // Passes the resource id itself, e.g. R.string.share_cancel when the user backs out.
        XGWXShare.shareResult(result);
        
        finish();
    }
}
