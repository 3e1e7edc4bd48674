/*
 * Callback handed to XGFunc.init and kept in XGFunc.mInterface.
 */
package com.xg.server;

public interface XGInterface {
	
	/**
	 * 更新完成
	 */
	public void onUpdateFinish();
	
}
