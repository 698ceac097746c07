// Stand-in for the UnionPay SDK's UPPayAssistEx (not the real SDK): a billing stand-in whose payment screen answers "cancel".
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

	/** Tests only: true makes the payment screen answer "success". */
	public static boolean paid;

	/** Opens the payment screen for the order tn; its pay_result comes back to the caller's onActivityResult. */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		Intent intent = new Intent(context, PayActivity.class).putExtra("tn", tn).putExtra("mode", mode);
		((Activity) context).startActivityForResult(intent, 10);
		return 0;
	}
}
