/*
 * Shows the detail of one intercity order named by the Intent extras, and for unpaid orders offers
 * pay and cancel. init reads the extras and user id, hides both buttons unless the "fg" extra
 * equals 未付款订单, and then requests the detail. The reply writes its values into the views, and
 * goToPay later reads the count and price back from those views. The detail is fetched by the
 * outside order id, while cancel and pay use the "orderID" extra.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城际约租订单详情
 */

public class CjyzDdxqActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView backButton;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView titleText;
	@ViewInject(id = R.id.mine_order_cjyz_cc)
	private TextView carNumberText;
	@ViewInject(id = R.id.mine_order_cjyz_start_station)
	private TextView startStationText;
	@ViewInject(id = R.id.mine_order_cjyz_end_station)
	private TextView endStationText;
	@ViewInject(id = R.id.cjyz_order_startname)
	private TextView startNameText;
	@ViewInject(id = R.id.cjyz_order_endname)
	private TextView endNameText;
	@ViewInject(id = R.id.cjyz_order_deptime)
	private TextView departureTimeText;
	@ViewInject(id = R.id.cjyz_order_yxsj)
	private TextView validTimeText;
	// 乘车人数
	@ViewInject(id = R.id.cjyz_order_pass_amount)
	private TextView passAmountText;
	// 原价
	@ViewInject(id = R.id.order_yj)
	private TextView originalPriceText;
	// 优惠价
	@ViewInject(id = R.id.order_yhj)
	private TextView discountPriceText;
	// 支付
	@ViewInject(id = R.id.order_pay)
	private Button payButton;
	// 取消订单
	@ViewInject(id = R.id.order_cancel)
	private Button cancelButton;
	/**
	 * Taken from the "fg" extra; only the value 未付款订单 keeps the pay and cancel buttons visible.
	 */
	private String orderFlag;
	private String orderId;
	// 订单类型
	private String orderType;
	/**
	 * Filled from the detail reply's "paytype" and passed to the pay screen; it stays "" until the
	 * detail arrives.
	 */
	private String payType = "";
	// 外部订单号
	private String outsideOrderId;
	// 获取用户ID
	private PreferenceHelper prefs = null;
	private String userId = "";
	// 版本
	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_order_cjyz_ddxq);
		init();

	}

	private void init() {
		titleText.setText("城际约租");
		version = AppUtils.getVersion(this);
		orderId = super.getIntent().getStringExtra("orderID");
		orderFlag = super.getIntent().getStringExtra("fg");
		orderType = super.getIntent().getStringExtra("orderType");
		outsideOrderId = super.getIntent().getStringExtra("outsideorderid");
		prefs = new PreferenceHelper(this);
		userId = prefs.getString("userid", "");
		// The "fg" extra must be present, because it is compared here before anything else runs.
		if (!orderFlag.equals("未付款订单")) {
			payButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}
		// The request is asynchronous, so the click listeners are attached while it is still
		// pending, and pay can be pressed before the views are filled.
		loadOrderDetail();
		backButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * 加载订单详情
	 */
	private void loadOrderDetail() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("meraccount", "123");
		ap.put("method", "123");
		ap.put("v", version);
		ap.put("refid", "123");
		ap.put("secretkey", "123");
		ap.put("timestamp", "585624");
		ap.put("username", userId);
		// The detail is looked up by the outside order id, not by the orderID extra used for
		// cancel and pay.
		ap.put("orderid", outsideOrderId);
		ap.put("cityshortname", "青岛");
		fh.get(ApiUrls.orderKcDetailUrl + "?" + ap.toString(),
				new AjaxCallBack<Object>() {

					// On failure the fields stay empty and the user is told.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(CjyzDdxqActivity.this, "网络连接异常");
					}

					@Override
					public void onSuccess(Object obj) {
						String reply = obj.toString();
						List<JSONObject> list = EncryptedJson
								.getEncryptedObjects(reply, "Table");
						// 支付方式
						payType = EncryptedJson.getEncryptedString(
								reply, "paytype");
						if (!list.isEmpty()) {

							// Each row overwrites the same views, so with several rows the last
							// one is what the user sees.
							for (int i = 0; i < list.size(); i++) {
								try {
									list.get(i).getString("Ordertype");
									String carNumber = list.get(i).getString(
											"xlbh");
									String departureTime = list.get(i)
											.getString("pmsj");
									String startStation = list.get(i)
											.getString("qdzmc");
									String endStation = list.get(i).getString(
											"zdzmc");
									String startName = list.get(i).getString(
											"sk_sid1");
									String endName = list.get(i).getString(
											"xk_sid2");
									String validTime = list.get(i).getString(
											"runtime");
									String passAmount = list.get(i).getString(
											"amount");
									String originalCost = list.get(i)
											.getString("originaltotal");
									String discountCost = list.get(i)
											.getString("Pricetotal");
									carNumberText.setText(carNumber);
									startStationText.setText(startStation);
									endStationText.setText(endStation);
									startNameText.setText(startName);
									endNameText.setText(endName);
									// Any "T" in the departure time becomes a dash, so a value
									// ending in "T08:30" is shown ending in "-08:30".
									departureTimeText.setText(departureTime
											.replace("T", "-"));
									// The runtime is shown in minutes, so "120" reads "120 分钟".
									validTimeText.setText(validTime + " 分钟");
									passAmountText.setText(passAmount);
									originalPriceText.setText(originalCost);
									discountPriceText.setText(discountCost);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				});
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("meraccount", "123");
		ap.put("method", "123");
		ap.put("v", version);
		ap.put("refid", "123");
		ap.put("secretkey", "123");
		ap.put("timestamp", "585624");
		ap.put("username", userId);
		// Cancels by the orderID extra; the city is fixed to 青岛 here as it is for the detail
		// request.
		ap.put("orderid", orderId);
		ap.put("cityshortname", "青岛");
		Log.i("www", ApiUrls.orderKcCancelUrl);
		fh.get(ApiUrls.orderKcCancelUrl + "?" + ap.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(CjyzDdxqActivity.this, "取消失败");
					}

					@Override
					public void onSuccess(Object obj) {
						String reply = obj.toString();
						String respCode = EncryptedJson.getEncryptedString(
								reply, "Code");
						// Only "0000" counts as cancelled and closes the screen; any other code or
						// a network failure shows 取消失败.
						if (respCode.equals("0000")) {
							ToastUtil.show(CjyzDdxqActivity.this, "取消成功");
							finish();
						} else {
							ToastUtil.show(CjyzDdxqActivity.this, "取消失败");
						}
					}
				});
	}

	/**
	 * Reads the amounts back from the views, so the detail must have loaded first; until then
	 * the passenger count is blank and pay only says so.
	 */
	private void goToPay() {
		if (passAmountText.getText().toString().trim().equals("")) {
			ToastUtil.show(this, "未获取到订单详情");
			return;
		}
		Intent payIntent = new Intent(CjyzDdxqActivity.this, PayActivity.class);
		payIntent.putExtra("start", startStationText.getText().toString().trim());
		payIntent.putExtra("end", endStationText.getText().toString().trim());
		// The passenger count text is parsed as an int, so "3" is passed as 3.
		payIntent.putExtra("amount",
				Integer.parseInt(passAmountText.getText().toString().trim()));
		// The discounted total is passed as the view's text, which loadOrderDetail filled from
		// "Pricetotal".
		payIntent.putExtra("zje", discountPriceText.getText());
		payIntent.putExtra("orderID", orderId);
		payIntent.putExtra("icon", "cjyz");
		payIntent.putExtra("paytype", payType);
		startActivity(payIntent);
	}

	@Override
	public void onClick(View v) {
		// Handles the back, pay and cancel ids; clicks on any other view do nothing.
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.order_pay:
			goToPay();
			break;
		case R.id.order_cancel:
			cancelOrder();
			break;
		}
	}

}
