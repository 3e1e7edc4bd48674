/*
 * Constants for the application ID and key that the SDK setup reads.
 */
package com.xm.pay;

public class XMConfig {
	public static final String APP_ID = "YOUR_APP_ID"; // APP_ID
    public static final String APP_KEY = "YOUR_APP_KEY"; // APP_KEY
}
