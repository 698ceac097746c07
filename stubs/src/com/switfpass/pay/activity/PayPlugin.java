// Stand-in for the SwiftPass pay SDK's PayPlugin (not the real SDK): a billing stand-in that brings WeChat's "user cancelled" (errCode -2),
// or "failed" (-1) for a request without a token, to the app's WXPayEntryActivity.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayPlugin {

	/** Tests only: true makes WeChat's reply paid (errCode 0). */
	public static boolean paid;

	public static void unifiedAppPay(Activity activity, RequestMsg msg) {
		Intent reply = new Intent().setClassName(activity, activity.getPackageName() + ".wxapi.WXPayEntryActivity")
				.putExtra(BaseResp.EXTRA_TYPE, BaseResp.TYPE_PAY)
				.putExtra(BaseResp.EXTRA_ERR_CODE, msg.getTokenId() == null || msg.getTokenId().isEmpty() ? -1 : paid ? 0 : -2);
		activity.startActivity(reply);
	}
}
