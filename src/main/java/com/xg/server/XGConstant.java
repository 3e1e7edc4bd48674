/*
 * Shared codes and keys for the update and push service. It holds the command codes carried in the
 * CMD_TYPE intent extra, the SharedPreferences keys, the cached file names, and the base URL that
 * downloaded file names are appended to.
 */
package com.xg.server;

public class XGConstant {
	// ==================================== 常量 
	public static final int CMD_UNKOWN=-1;  // >> 未知
	
	/**
	 * These codes must stay distinct from CMD_UNKOWN, which XGServer.checkFile returns when there
	 * is nothing to do.
	 */
	public static final int CMD_PUSH=1;     // 推送
    public static final int CMD_UPDATE=2;	// 更新做的
    public static final int CMD_RESTART_ACTIVITY=3;   // 重启
    
    public static final String CMD_TYPE="cmd_type"; // 类型  @int
    public static final String CMD_PARAM="cmd_param"; // 参数  @int
   	
    public static final int PUSH_ID=42163; // 推送训唯一Id
   	public static final int PUSH_TYPE_NOW=1;     // 立即弹出
   	public static final int PUSH_TYPE_EXIT=2;	 // 退出时弹
   	public static final int PUSH_TYPE_TIME=3;   // 几秒后弹出
   
    public static final String ACTION_SERVER="com.xg.push"; // 服务调用
    public static final String TAG_CMD="CMD";    // 调试消息
    
    
    // ==================================== 地址
    public static String XG_URL="http://update.example/public/update/data/xgwl/";
    
    
    
    
    
    // ===================================== 数据
    
  public static final String UI_FILE="check.bin"; // 配置文件
     /**
      * UI_VERSION and UI_PUSH are SharedPreferences keys read as the last seen values. NEW_VERSION
      * is the flag telling XGFunc.update that cached files are ready to copy.
      */
     public static final String UI_PUSH="push";     // 消息版本号
     public static final String UI_VERSION="version";  // 更新版本号
      
     public static final String UPDATE_FILE="update.bin";  // 更新文件
     public static final String MSG_FILE="message.bin";    // 消息文件
     public static final String NEW_VERSION="new_version";   // 是否有更新
}
