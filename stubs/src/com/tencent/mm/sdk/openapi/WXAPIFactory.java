// Stand-in for the WeChat SDK's WXAPIFactory (not the real SDK): its API reads a reply from the intent's extras and calls onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return (intent, handler) -> {
			// Requests never reach onReq, unlike WeChat's own API.
			if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) return false;
			BaseResp resp = new BaseResp(intent.getIntExtra(BaseResp.EXTRA_TYPE, 0));
			resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, 0);
			resp.errStr = intent.getStringExtra(BaseResp.EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		};
	}
}
