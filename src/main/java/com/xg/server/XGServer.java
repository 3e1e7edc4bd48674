/*
 * Background service that polls a remote server for configuration and update files. onStartCommand
 * keeps one polling thread alive and handles a delayed restart command. The thread wakes every
 * XGVariable.REFRESH_INTERVAL; when a network is connected and the clock is inside a configured
 * window, it downloads check.bin and compares its version and push numbers with those stored in
 * SharedPreferences. On a newer version it downloads update.bin and each file it lists into the
 * cache path. Once every file has its expected size, it saves the new version and sets
 * NEW_VERSION, leaving XGFunc.update to copy the files into place.
 */
package com.xg.server;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class XGServer extends Service implements Runnable {
	// ================================常量定义
	private static final String TAG="XGPUSHSERVER"; // 消息线程
	 
	
	// ================================参数定义
	private Thread mThread=null;      // 线程
	private HttpClient mHttpClient=null;   // 访问http
	
	/** 
     * Return the communication channel to the service. May return null if 
     * clients can not bind to the service.
     */
    public IBinder onBind(Intent intent) {
    	return null;
    }
	
	/**
	 * 重新启动 Activity
	 */
	private void restartActivity()
	{
		  Intent i= getBaseContext().getPackageManager()
		             .getLaunchIntentForPackage( getBaseContext().getPackageName() );
		  i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		  startActivity(i);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Registering itself makes XGFunc.getSharedPreferences use the service context from now
		// on.
		XGFunc.mServer=this;
		
		mHttpClient=new DefaultHttpClient();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { // 启动 
		// Every start command reaches here, so this guard keeps a single polling thread and
		// replaces it only if it has died.
		if (mThread==null || !mThread.isAlive())
		{
			
			// 启动
			mThread=new Thread(this,TAG);
			mThread.start();
		}
		
		if (intent!=null)
		{
			int _type=intent.getIntExtra(XGConstant.CMD_TYPE, XGConstant.CMD_UNKOWN);
			switch (_type)
			{
			case XGConstant.CMD_RESTART_ACTIVITY:   // 重启
				// CMD_PARAM is the delay in milliseconds, e.g. 3000 restarts the launch activity
				// after three seconds. A missing extra gives 0, an immediate restart.
				long _time=intent.getIntExtra(XGConstant.CMD_PARAM, 0);
				
			  final Timer timer=new Timer();
			  timer.schedule(new TimerTask(){
			  	@Override
          public void run() {
				    restartActivity();
				    timer.cancel();
				  }
			  }, _time);
				
				break;
				
			default:
				
				break;
			}
			
			System.err.println("Server commond: "+_type);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void run() {
		while (true) {

			// check.bin is fetched just before checkFile reads it. A non-200 response leaves the
			// previous cached copy to be read instead.
			if (isCheck()) { // 检测
                 // 下载配置文件
				downloadFile(XGConstant.UI_FILE);
				
				// 检测配置文件
				int _cmd=checkFile();
				if (_cmd!=XGConstant.CMD_UNKOWN) // 有操作
				{
					deal(_cmd);
				}
			}
			else
			{
				System.err.println("||||||||||||||| === It not the check time === |||||||||||||||||");
			}
			
			// 等待
			try {
				// The wait follows every pass, whether or not a check ran. An interrupt only cuts
				// one wait short; the loop never exits.
				Thread.sleep(XGVariable.REFRESH_INTERVAL);
			}
			catch (Exception e2)
			{
				
			}
		}
	}
	
	/**
	 * 是否要检测
	 */
	private boolean isCheck() {
		boolean _active=false;

		// 判断网络
		ConnectivityManager _connectivity = (ConnectivityManager) getSystemService(
				CONNECTIVITY_SERVICE);
		
		if (_connectivity != null) {
			NetworkInfo[] _infos = _connectivity.getAllNetworkInfo();
			
			for (int i = 0; i < _infos.length; i++) {
				if (_infos[i].getState() == NetworkInfo.State.CONNECTED) {
					_active = true;
					break;
				}
			}
		}

		if (!_active) {
			return false;
		}

		// 判断时间
		_active=false;

		Date _date = new Date();
		int _hour = _date.getHours();
		int _min = _date.getMinutes();

		try {

			// XGVariable.check lists 'HH:MM-HH:MM' windows separated by '@'. E.g. with
			// '08:00-12:00@14:30-22:00', 15:10 fails the first window's end test but passes the
			// second, so the check goes ahead. Both ends are inclusive to the minute.
			String[] _time_from_to = XGVariable.check.split("@");

			for (int i = 0; i < _time_from_to.length; i++) {
				String[] _time = _time_from_to[i].split("-");
				// An entry without '-' leaves _active as it was, which is false, because a true
				// value has already broken out of the loop.
				if (_time.length > 1) {
					String[] _from = _time[0].split(":");
					int hour_from = Integer.parseInt(_from[0]);
					int min_from = Integer.parseInt(_from[1]);

					    if (_hour<hour_from)
					    {
					    	_active = false;
					    }
					    else
					    {
					    	if (_hour>hour_from)
					    	{
					    	  _active=true;
					    	}
					    	else
					    	{
					    		if (_min<min_from)
					    		{
					    			_active=false;
					    		}
					    		else
					    		{
					    			_active=true;
					    		}
					    	}
					    }
					
					// 已过开始时间才判断结束时间
					if (_active)
					{
					String[] _to = _time[1].split(":");
					int hour_to = Integer.parseInt(_to[0]);
					int min_to = Integer.parseInt(_to[1]);

					    if (_hour>hour_to)
					    {
					    	_active = false;
					    }
					    else
					    {
					    	if (_hour<hour_to)
					    	{
					    	  _active=true;
					    	}
					    	else
					    	{
					    		if (_min>min_to)
					    		{
					    			_active=false;
					    		}
					    		else
					    		{
					    			_active=true;
					    		}
					    	}
					    }
					}
					
				}
				
				if (_active) {
					break;
				}
			}

		} catch (Exception e) {
			// A malformed window such as '8-12' throws when its minutes are read and disables
			// checking for this pass.
			_active = false;
		}
		
		return _active;
	}

	/**
	 * 文件检测
	 */
	private int checkFile() {
		int _cmd=XGConstant.CMD_UNKOWN;
		
	  SharedPreferences _shared=XGFunc.getSharedPreferences();
	  
	  int _versionOld=_shared.getInt(XGConstant.UI_VERSION, 0);
	  int _pushOld=_shared.getInt(XGConstant.UI_PUSH, 0);
	  
	  System.err.println("Version: "+_versionOld+"     Push: "+_pushOld);
	  
	  // Reset before parsing, so an unreadable check.bin leaves version 0 for dealUpdate to
	  // compare against.
	  XGVariable.version=0;
	  XGVariable.push=0;
	  
		if (!XGFunc.isFileExist(XGVariable.cachePath + XGConstant.UI_FILE)) {
			downloadFile(XGConstant.UI_FILE);
		}

		// 获取内容
		String _configure=XGFunc.getFileString(XGVariable.cachePath + XGConstant.UI_FILE, "#");
		if (_configure != null) {
			// Expected content, once '#' lines are dropped, is '{version}@{push}'. E.g. '5@2' with
			// stored 4 and 2 gives CMD_UPDATE; with stored 5 and 1 it gives CMD_PUSH. A newer
			// version takes priority, so a push change is not reported in the same pass.
			String[]_strData=_configure.split("@");
			if (_strData.length>0)
			{
				try
				{
					XGVariable.version=Integer.parseInt(_strData[0]);
					if (_strData.length>1)
					{
						XGVariable.push=Integer.parseInt(_strData[1]);
					}
					
					// 比较版本
					if (XGVariable.version>_versionOld)  // 更新
					{
						_cmd=XGConstant.CMD_UPDATE;
					}
					else  // 检测新消息
					{
						if (XGVariable.push>_pushOld) // 有新消息
						{
							_cmd=XGConstant.CMD_PUSH;
						}
					}
				}
			    catch (Exception e)
			    {
			    }
			    
			}
			System.err.println(_configure);
			
		} 
		
		return _cmd;
	}
	
	/**
	 * 操作文件
	 */
	private void deal(int _cmd) {
		switch (_cmd)
		{
		case XGConstant.CMD_PUSH:   // 推送消息
			
			break;
			
		case XGConstant.CMD_UPDATE:   // 更新操作
			dealUpdate();
			
			break;
			
		default:
			
			break;
		}
	}
	
	
	/**
	 * 更新
	 */
	private void dealUpdate() {
		XGUpdateFile _updateData=null;

		boolean _bUpdate=false;  // 有更新数据


			// A cached update.bin is reused only when its version matches the one just read from
			// check.bin; otherwise it is downloaded again.
			if (XGFunc.isFileExist(XGVariable.cachePath + XGConstant.UPDATE_FILE)) {

				// 取得更新内容
				String _updateContext=XGFunc.getFileString(XGVariable.cachePath + XGConstant.UPDATE_FILE, "#");

				// 分析更新内容
			  _updateData=XGFunc.getUpdateInfo(_updateContext);
			  if (_updateData!=null)
			  {
			  	// 比较更新数据
			  	if (_updateData.version==XGVariable.version)
			  	{
			  	  _bUpdate=true;
			  	}
			  	else // 数据更新，需要删除
			  	{
			  		_updateData=null;
			  	}
			  }
			  	
		}
		
		// 下载更新文件
		if (!_bUpdate) {
			
		  downloadFile(XGConstant.UPDATE_FILE);
			
		}

		// 获取内容
		String _updateContext=XGFunc.getFileString(XGVariable.cachePath + XGConstant.UPDATE_FILE, "#");
		// Parsed again after the possible download; the earlier result only decided whether to
		// download.
		_updateData=XGFunc.getUpdateInfo(_updateContext);

		if (_updateData!=null) {
		
			int _version=XGFunc.getVersion();

			// Compared with the stored UI_VERSION, so an update already saved is not processed
			// again.
			if (_updateData.version>_version)
			{
				// 测试更新文件
				XGFunc.setUpdateEnable(false);
				
				boolean _bOk=true;
				
				// 比较文件
			  for (Pair<String, Integer> _info : _updateData.fileInfo) 
			  {
			  	// Names that resolve outside the cache directory are never downloaded and mark the
			  	// update as failed.
			  	if (!isInCachePath(_info.first))
			  	{
			  		_bOk=false;
			  		System.err.println(_info.first+" is not in the cache path.");
			  		continue;
			  	}
			  	
			  	String _path=XGVariable.cachePath+_info.first;
			  	
			  	long _size=XGFunc.getFileSize(_path);
			  	
			  	// File size is the only freshness test: for entry 'a.lua,120', a cached a.lua of
			  	// 120 bytes is kept without downloading.
			  	if (_size!=_info.second) // 未下载到最新文件
			  	{
			  		downloadFile(_info.first);
			  	}
			  	
			  	// 重新判断
			  	_size=XGFunc.getFileSize(_path);
			  	if (_size!=_info.second)
			    {
			    	_bOk=false;
			    	
			    	System.err.println(_info.first+" size is not Ok."+"->Size: "+ XGFunc.getFileSize(_path));
			    	
			    	String _str=XGFunc.getFileString(_path, null);
					   	 
					  System.err.println(_str);
			    }
			    
			  }
			  
			  // 更新成功
			  if (_bOk)
			  {
			  	System.err.println("========== Save config ==============");
				  	 
				  SharedPreferences _shared=XGFunc.getSharedPreferences();
				  SharedPreferences.Editor _editor=_shared.edit();
				  	 
				  // 写入最新版本号
				  _editor.putInt(XGConstant.UI_VERSION, _updateData.version);
				  	
				  // 允许更新
				  _editor.putBoolean(XGConstant.NEW_VERSION, true);
				  	
				  _editor.commit();
			  }
			}
		}
	}
	
	
	/**
	 * 文件是否在缓存目录内
	 */
	private static boolean isInCachePath(String _file) {
		try {
			// Canonical paths resolve '..' and links, so a name like '../x' lands outside the base
			// and is rejected. The separator suffix stops a sibling directory whose name merely
			// starts with the base name from matching.
			String _base=new File(XGVariable.cachePath).getCanonicalPath();
			String _target=new File(XGVariable.cachePath+_file).getCanonicalPath();
			String _prefix=_base.endsWith(File.separator)?_base:_base+File.separator;
			return _target.startsWith(_prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * 下载更新文件
	 */
	private void downloadFile(String _file) {
		System.err.println("Update file: "+_file);
		
		if (!isInCachePath(_file)) {
			System.err.println("Skip file: "+_file);
			return;
		}
		
		HttpGet _request=new HttpGet(XGConstant.XG_URL+_file);
		
		BufferedInputStream _bufferInput=null;
		InputStream _input=null;
		
		OutputStream _output=null;
		try {
                 
			    HttpResponse _responce=mHttpClient.execute(_request);
			    HttpEntity _entity=_responce.getEntity();
			    _input=_entity.getContent();
			    // A non-200 response returns before the local file is touched, so the previous
			    // cached copy remains.
			    if (_responce.getStatusLine().getStatusCode()!=200)
			    {
			    	return;
			    }

                // 写入本地
                XGFunc.mkdirs(XGVariable.cachePath+_file);    // 删除本地的数据
                XGFunc.deleteFile(XGVariable.cachePath+_file);
                
                _output=new FileOutputStream(XGVariable.cachePath+_file);
                
                // 切换缓冲
                byte  _buf[] = new byte[1024];  
                int nSize=0;  
                int _length=0;
              
                _bufferInput=new BufferedInputStream(_input);  
                while((nSize=_bufferInput.read(_buf))>0) {  
                	  _output.write(_buf, 0, nSize);
                	  _length+=nSize;
                }  
                
                /**
                 * 确保数据全部写完
                 */
                _output.flush();
                
                System.err.println("Write file: "+_file+" Size: "+_length);
                
		} catch (Exception e) {
			// Transfer errors are only logged; a partially written update file is caught later by
			// the size check in dealUpdate.
			e.printStackTrace();
		} 
		finally
		{
			try
			{
				if (_input!=null)
			  {
				  _input.close();
			  }

			  if (_output!=null)
			  {
				  _output.close();
			  }
			}
			catch (IOException e)
			{
			}
		}
	}
}
