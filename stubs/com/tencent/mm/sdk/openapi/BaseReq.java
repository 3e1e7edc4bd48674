// Stand-in for the WeChat SDK: a request that goes to, or comes from, the WeChat app.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
