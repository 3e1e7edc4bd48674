// Stand-in for the WeChat SDK: a shared message with its thumbnail.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXImageObject mediaObject;
	public byte[] thumbData;
}
