// Stand-in for the WeChat SDK's BaseResp (not the real SDK): WeChat's reply, carried in an Intent's extras.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/** Extras the reply travels in (this stand-in's own keys). */
	public static final String EXTRA_TYPE = "wx_resp_type", EXTRA_ERR_CODE = "wx_resp_err_code", EXTRA_ERR_STR = "wx_resp_err_str";
	/** Type of a payment reply. */
	public static final int TYPE_PAY = 5;

	/** 0 paid, -1 failed, -2 cancelled by the user. */
	public int errCode;
	public String errStr;
	private final int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
