/*
 * Receives WeChat's payment callback. The SDK handle is created in onCreate, and each intent, the
 * first or a later one, is passed to handleIntent, which calls onResp. A success opens
 * PayResultActivity, and a cancel or failure shows a toast; in every payment case the screen then
 * closes.
 */
package com.example.newjowinway.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.example.newjowinway.PayResultActivity;
import com.example.newjowinway.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    private TextView resultText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_results);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        resultText = (TextView) findViewById(R.id.pay_finsh);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // 5: payment response
        if (resp.getType() == 5) {
            Log.i("WXPayEntry", "onResp-->" + resp.errCode + resp.errStr);
            // Error code 0 means success and -2 means the user cancelled; any other code is shown
            // with its error string.
            if (resp.errCode == 0) {
                Toast.makeText(WXPayEntryActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(this, PayResultActivity.class);
                startActivity(intent);
                // Closing right after opening the result screen keeps this entry screen off the
                // back stack.
                finish();
            } else if (resp.errCode == -2) {
                Toast.makeText(WXPayEntryActivity.this, "用户取消了支付", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(WXPayEntryActivity.this, "支付失败" + resp.errCode + resp.errStr, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }
}
