/*
 * Shows the outcome of a payment when this screen is opened with a data URI, reading the "orderNo"
 * and "procSts" query parameters and turning procSts into status text. Two buttons leave the
 * screen, one to MainActivity and one to MineActivity, and both finish it so Back does not come
 * back to the result.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 支付结果
 */
public class PayResultActivity extends Activity implements View.OnClickListener {
	private TextView payStatusText;
	private TextView tipText;
	private Button backToMainButton;
	private Button toOrderButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 去除标题栏 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.setContentView(R.layout.pay_result);
		initViews();
		Uri uri = getIntent().getData();
		// 支付结果
		if (uri != null) {
			// 商家订单号
			String orderNo = uri.getQueryParameter("orderNo");
			// 处理状态码
			String procSts = uri.getQueryParameter("procSts");

			// The status views are looked up only when a URI is present, so without one the
			// layout's own texts stay as they are.
			payStatusText = (TextView) findViewById(R.id.zfzt);
			tipText = (TextView) findViewById(R.id.jyts);
			// Both "0000" and "0003" show success, "0004" shows success with a wallet-push
			// failure, "0001" shows failure and "0002" shows a user cancel; any other code leaves
			// the layout text unchanged.
			if (procSts.equals("0000")) {
				payStatusText.setText("支付成功");

			} else if (procSts.equals("0001")) {
				// The tip line is only set for the failure, cancel and "0004" cases; on plain
				// success it keeps the layout text.
				tipText.setText("交运集团提示");
				payStatusText.setText("支付失败");
			} else if (procSts.equals("0002")) {
				tipText.setText("交运集团提示");
				payStatusText.setText("取消（用户主动取消）");
			} else if (procSts.equals("0003")) {
				payStatusText.setText("支付成功");
			} else if (procSts.equals("0004")) {
				tipText.setText("交运集团提示");
				payStatusText.setText("支付成功_钱包推送失败");
			}
		}

	}

	private void initViews() {
		backToMainButton = (Button) findViewById(R.id.pay_result_back_to_main);
		toOrderButton = (Button) findViewById(R.id.pay_result_to_dd);

		// Both buttons send their clicks to this activity's onClick, which tells them apart by
		// view id.
		backToMainButton.setOnClickListener(this);
		toOrderButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.pay_result_back_to_main:
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			// Finishing after startActivity removes the result screen from the back stack.
			finish();
			break;

		case R.id.pay_result_to_dd:
			intent.setClass(this, MineActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}

}
