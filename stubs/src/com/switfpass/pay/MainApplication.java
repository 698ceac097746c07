// Stand-in for the SwiftPass pay SDK's constants (not the real SDK).
package com.switfpass.pay;

public class MainApplication {

	/** Trade type of a WeChat in-app payment. */
	public static final String WX_APP_TYPE = "pay.weixin.app";
}
