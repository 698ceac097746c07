// Stand-in for the Alipay SDK's PayTask (not the real SDK): a billing stand-in that answers "user cancelled" (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Tests only: true makes pay() answer paid (9000). */
	public static boolean paid;

	public PayTask(Activity activity) {
	}

	/** Alipay's result string; a paid one echoes the order info. */
	public String pay(String orderInfo, boolean showLoading) {
		if (paid) return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
