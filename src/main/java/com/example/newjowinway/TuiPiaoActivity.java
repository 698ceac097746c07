/*
 * Confirms a refund and sends it. onCreate fills the text from Intent extras, with icon choosing
 * between the seat layout and the trip layout. submit sends username, orderid and seatno in one
 * REFUND request and closes the page only when the reply Code is 0000.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.ToastUtil;
import com.example.widgets.LoadingDialog;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * @title 退票：icon 1 汽车票的一个座位（RefundAdapter），icon 2 旅游订单（LvDdxqActivity）
 */
public class TuiPiaoActivity extends FinalActivity {
	@ViewInject(id = R.id.head_back, click = "back")
	TextView headBack;
	@ViewInject(id = R.id.tuipiao_info)
	TextView infoView;
	@ViewInject(id = R.id.tuipiao_fee)
	TextView feeView;
	@ViewInject(id = R.id.tuipiao_price)
	TextView priceView;
	@ViewInject(id = R.id.tuipiao_submit, click = "submit")
	Button submitButton;

	private String orderId;
	private String seatNo;
	private String username;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_tuipiao);
		orderId = getIntent().getStringExtra("orderid");
		seatNo = getIntent().getStringExtra("seatno");
		username = getIntent().getStringExtra("username");
		// A missing icon extra counts as 1, which selects the seat layout.
		if (getIntent().getIntExtra("icon", 1) == 1) {
			infoView.setText("订单号：" + orderId + "\n座位号：" + seatNo);
			feeView.setText("退票手续费：" + getIntent().getStringExtra("sxf") + "元");
		} else {
			// Absent extras print as null through string concatenation.
			infoView.setText(getIntent().getStringExtra("name") + "\n出行日期："
					+ getIntent().getStringExtra("data") + "\n"
					+ getIntent().getCharSequenceExtra("passenger"));
			// Passenger and price are read as CharSequence, so the caller may pass a plain String
			// or styled text.
			feeView.setText("实付金额：" + getIntent().getCharSequenceExtra("price") + "元");
		}
		// Both layouts show prefundPrice as the refund amount.
		priceView.setText("退款金额：" + getIntent().getStringExtra("prefundPrice") + "元");
	}

	// 确认退票
	public void submit(View v) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "REFUND");
		params.put("v", AppUtils.getAppVersion(this));
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", username);
		params.put("orderid", orderId);
		params.put("seatno", seatNo); // 旅游订单无座位号，整单退
		// A new dialog is created for each submit and dismissed in both callbacks.
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.show();
		new FinalHttp().get(ApiUrls.orderRefundUrl + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.dismiss();
				ToastUtil.show(TuiPiaoActivity.this, "网络连接异常");
			}

			@Override
			public void onSuccess(Object t) {
				loadingDialog.dismiss();
				// Any other Code shows the server's Msg and keeps the page open, so the user can
				// submit again.
				if (EncryptedJson.getEncryptedString(t.toString(), "Code").equals("0000")) {
					ToastUtil.show(TuiPiaoActivity.this, "退票申请已提交");
					finish();
				} else {
					ToastUtil.show(TuiPiaoActivity.this, EncryptedJson.getEncryptedString(t.toString(), "Msg"));
				}
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
