/*
 * Static helpers shared by the app side and the XGServer service. init stores the app context and
 * callback, creates the search directory and starts the service; getSharedPreferences then prefers
 * the service context once XGServer has set mServer. The NEW_VERSION flag in those preferences
 * links the two sides. The service sets it after downloading a complete update into the cache
 * path, and update copies the cache into the search path, backs it up and clears the flag. The
 * remaining methods are small file utilities that report I/O errors only through logs or empty
 * results.
 */
package com.xg.server;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;

public class XGFunc {
	// ====================================== 常量
	public static final String TAG="xgwl";

	// ====================================== 数据 
	public static Context mContext=null;    // 主体
	/**
	 * Set by XGServer.onCreate; stays null until the service has started.
	 */
	public static Context mServer=null;    // 服务
	public static XGInterface mInterface=null; // 更新接口
	
	// ====================================== 函数
	
	/**
	 * 获取上下文 
	 */
	public static void init(Context _context, XGInterface _pInterface)
	{
		// init must run before any other method here, because startServer and, while mServer is
		// null, getSharedPreferences dereference mContext.
		mContext=_context;
		mInterface=_pInterface;
		// 建立搜索目录
    	mkdirs(XGVariable.searchPath);
		
		// Passing null starts the service without a command, so XGServer only makes sure its
		// polling thread is running.
		startServer(null);
	}
	
	/**
	 * 路径
	 */
	public static String getSearchPath()
	{
		return XGVariable.searchPath;
	}
	
    /**
     * 开启服务
     */
    public static void startServer(Bundle bundle) {
    	 
   	     Intent serverIntent = new Intent(XGConstant.ACTION_SERVER);
   	     // setPackage limits the action to this app's own service. A bundle carrying CMD_TYPE and
   	     // CMD_PARAM turns the start into a command.
   	     serverIntent.setPackage(mContext.getPackageName());
   	     
   	     if (bundle != null) {
   	    	 serverIntent.putExtras(bundle);
   	     }
		 
   	     mContext.startService(serverIntent);
     
    }
	
	/**
	 * 获取共享数据
	 */
	public static SharedPreferences getSharedPreferences()
	{
		// Uses the service context once it exists, otherwise the app context; either way it opens
		// the preference file named by TAG in private mode.
		Context _context=mServer!=null?mServer:mContext;
		
		return _context.getSharedPreferences(TAG,  
                Context.MODE_PRIVATE); 
	}
	
	/**
	 * 是否有更新
	 */
   public static boolean isHasUpdate()
   {
   	 SharedPreferences _shared=getSharedPreferences();
   	 
   	 return _shared.getBoolean(XGConstant.NEW_VERSION,  false);
   	 
   }
   
   /**
    * 设置新版本
    */
   public static void setUpdateEnable(boolean _enable)
   {
   	 SharedPreferences _shared=getSharedPreferences();
		 SharedPreferences.Editor _editor=_shared.edit();
		 
		 // 写入最新版本
		 _editor.putBoolean(XGConstant.NEW_VERSION, _enable);
		 
		 _editor.commit();
	}
   
   /**
    * 更新数据
    */
   public static void update(boolean _forcely)
   {
   	 // Order matters: the cache is copied into the search path, then the search path into the
   	 // backup path, and only then is the flag cleared. If the process stops mid-copy, NEW_VERSION
   	 // stays set and the next call repeats the copy.
   	 if (_forcely || isHasUpdate())
   	 {
   		 // 拷贝文件夹
   		 copyDir(XGVariable.cachePath, XGVariable.searchPath);
   		 
   		 // 备份文件
   		 copyDir(XGVariable.searchPath, XGVariable.backupPath);
   		 
   		 // 关闭之前的
   		 setUpdateEnable(false);
   	 }
   }
   
   /**
    * 取得当前版本号
    */
   public static int getVersion()
   {
   	 SharedPreferences _shared=getSharedPreferences();
   	 
   	 return _shared.getInt(XGConstant.UI_VERSION, 0);
   }
   
   /**
    * 更新文件信息
    * {version}@{file},{size};{file},{size};...
    */
   public static XGUpdateFile getUpdateInfo(String _str)
   {
     System.err.println("Update info: "+_str);
     
   	 XGUpdateFile _info=null;
   	 String[]_strArray=_str==null?null:_str.split("@");
   	 // Null input, or input without '@', returns null.
   	 if (_strArray!=null && _strArray.length>1)
   	 {
   		try
   		{
   			_info=new XGUpdateFile();
   			
   			// 版本号
   			_info.version=Integer.parseInt(_strArray[0]);
   			
   			// 文件内容
   			String _result=_strArray[1];
   			_strArray=_result.split(";");
   			for (int i=0; i<_strArray.length; i++)
   			{
   				String[]_strItem=_strArray[i].split(",");
   				if (_strItem!=null && _strItem.length>1)
   				{
   					String _str1=_strItem[0];
   					int _size=Integer.parseInt(_strItem[1]);
   					
   					_info.fileInfo.add(new Pair<String,Integer>(_str1, _size));
   					
   					System.err.println("|||||>> "+_str1+" >> "+_size);
   				}
   			}
   		}
   		catch (Exception e)
   		{
   			// A non-numeric version or size discards the whole result, not just that entry.
   			_info=null;
   		}
   		 
   	 }
   	 
   	 return _info;
   	 
   }
   
   // ==============================================通用函数 
   
   /**
	 * 删除文件
	 */
	public static void deleteFile(String _file)
	{
		File _pFile=new File(_file);
		_pFile.delete();
	}
	
	/**
	 * 文件是否存在
	 */
	public static boolean isFileExist(String _file)
	{
		File _pFile=new File(_file);
		
		return _pFile.exists();
	}
	
	/**
	 * 建立目录
	 */
	 public static void mkdirs(String _path)
	 {
			File dir = new File(_path);
			
			if (!dir.exists()) {

				// A path containing a dot anywhere is treated as a file, so only the part before
				// its last '/' is created; e.g. 'cache/img/b.png' creates 'cache/img'.
				int index = _path.lastIndexOf('.');
				if (index == -1) {
					// 目录
					dir.mkdirs();
					
				} else {
					// 文件
					int end = _path.lastIndexOf('/');
					if(end != -1) {
					   dir = new File(_path.substring(0, end));
					   dir.mkdirs();
					}
				}
			}
	 }
	 
	 /**
	 * 获取文件大小
	 */
	public static long getFileSize(String _file)
	{
		long size=0;
		File _pFile=new File(_file);
		if (_pFile.exists())
		{
			// A missing file reports size 0, which callers compare against expected sizes.
			size=_pFile.length();
		}
		
		return size;
	}
	
	
	/**
	 * 读入文件数据到字符串
	 */
	public static String getFileString(String _file, String _ignore)
	{
		if (!XGFunc.isFileExist(_file))
		 {
		 	// Null means the file is absent. An existing file that fails partway returns whatever
		 	// was read so far, possibly an empty string.
		 	return null;
		}  // 文件不存在
		
		FileInputStream _in=null;
		
		StringBuilder _builder=new StringBuilder("");
		
		try {
 
            _in = new FileInputStream(_file);
           
            // 读入的流
            InputStreamReader _reader=new InputStreamReader(_in);
            
            // 缓冲
            BufferedReader _bufferReader=new BufferedReader(_reader);
            
            // 循环
            String _line="";
            
            while ((_line=_bufferReader.readLine())!=null)
            {
            	// Lines starting with the prefix (callers pass '#') are dropped, and the kept
            	// lines are joined without newlines.
            	if (_ignore!=null && _line.startsWith(_ignore))  // 屏蔽
            	{
            		continue;
            	}
            	
            	_builder.append(_line);
            }
            
        } catch (Exception e) {
            
        	e.printStackTrace();  
        	
      } finally {
            if (null != _in) {
                try {
                   _in.close();
                   
                } catch (Exception e2) {
       
                }
            }
      }
      
      return _builder.toString();
	}
	
	/**
	 * 拷贝目录
	 */
	public static void copyDir(String _from, String _to)
	{
		// Both paths must end with '/' because child names are appended directly; e.g.
		// copyDir('a/','b/') copies 'a/x.lua' to 'b/x.lua' and recurses into 'a/sub/'.
		File _dir=new File(_from);
	  if (_dir.exists())
	  {
	  	File _pTo=new File(_to);
	  	if (!_pTo.exists())
	  	{
	  		_pTo.mkdirs();
	  	}
	  	
	  	File[] _pList=_dir.listFiles(new FilenameFilter(){

				@Override
				public boolean accept(File _parent, String _name) {
					return (_name!="." && _name!="..");
				}
	  		
	  	});
	  	
	    for (int i=0; i<_pList.length; i++)
        {
	  		// Get file name
	  		String _fileName=_pList[i].getName();
	  		
	  		if (_pList[i].isFile())
	  		{
	  			copyFile(_from+_fileName, _to+_fileName);
	  			
	  		}
	  		else
	  		{
	  			copyDir(_from+_fileName+"/", _to+_fileName+"/");
	  		}
	  	}
	  }
		
	}
	
	/**
	 * 拷贝文件
	 */
	public static void copyFile(String _from, String _to)
	{
		System.err.println("=========== Copy file ===========");
		System.err.println("From: "+_from);
		System.err.println("To: "+_to);
		File _file=new File(_from);
		if (_file.exists() && _file.isFile())
		{
			System.err.println("Size: "+_file.length());
			File _pTo=new File(_to);
			if (_pTo.exists())
			{
				// The target is deleted first, so a failed copy leaves a partial or missing file
				// rather than the old one.
				_pTo.delete();
			}
			
			FileInputStream _in=null;
			FileOutputStream _out=null;
			
			try
			{
				_in=new FileInputStream(_from);            
	      _out=new FileOutputStream(_to);
	            
	      // 写入
	      byte[]_buff=new byte[1024];
	      int _len=0;
	            
	      while ((_len=_in.read(_buff))>0)
	      {
	        _out.write(_buff, 0, _len);
	                
	      }
	      
	      _out.flush();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					if (_in!=null)
				  {
					  _in.close();
				  }
					
					if (_out!=null)
				  {
					  _out.close();
				  }
				}
				catch (Exception e2)
				{
					
				}
			}
			
		}
		
	}
}
