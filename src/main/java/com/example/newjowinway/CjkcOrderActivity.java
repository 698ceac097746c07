/*
 * Shows an order form for a ride whose details arrive as Intent extras, and submits the order as
 * an HTTP GET, opening PayActivity when the server accepts it. onCreate sets the layout, then
 * initView copies the extras into fields, fills the labels and registers this activity as the
 * click listener. Taps on the add and minus views change passengerCount within 0 and the remaining
 * seats, and recompute the total. The ticket-taker view starts ChoosePassenger with request code
 * 11, and onActivityResult keeps the first returned passenger as ticket taker. submit() reads the
 * shared fields only after onClick has checked a ticket taker, a non-zero count and the agreement
 * checkbox.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.PassengerAdapter2;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PassengerModel;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CjkcOrderActivity extends FinalActivity implements
		View.OnClickListener {

	@ViewInject(id = R.id.cjkc_pinche_order_add)
	private TextView addText;

	@ViewInject(id = R.id.cjkc_pinche_order_jian)
	private TextView minusText;

	@ViewInject(id = R.id.cjkc_pinche_order_pass_count)
	private TextView passCountText;

	@ViewInject(id = R.id.cjkc_pinche_order_addqpr)
	private TextView addTicketTakerText;

	@ViewInject(id = R.id.cjkc_pinche_qpr_listView)
	private ListView ticketTakerListView;

	@ViewInject(id = R.id.cjkc_pinche_order_qprtelep)
	private EditText ticketTakerPhoneEdit;

	@ViewInject(id = R.id.ckjc_pin_order_cc_tx)
	private TextView trainNumberText;

	@ViewInject(id = R.id.cjkc_pin_order_start_tx)
	private TextView startText;

	@ViewInject(id = R.id.cjkc_pin_order_end_tx)
	private TextView endText;

	@ViewInject(id = R.id.cjkc_pin_order_date)
	private TextView dateText;

	@ViewInject(id = R.id.cjkc_pin_order_time)
	private TextView timeText;

	@ViewInject(id = R.id.cjkc_pin_order_gostart)
	private TextView goStartText;

	@ViewInject(id = R.id.cjkc_pin_order_goend)
	private TextView goEndText;

	@ViewInject(id = R.id.cjkc_pin_order_totalprice)
	private TextView totalPriceText;

	@ViewInject(id = R.id.ckjc_pin_order_perprice_tx)
	private TextView perPriceText;

	@ViewInject(id = R.id.cjkc_pin_order_submit)
	private Button submitButton;

	@ViewInject(id = R.id.cjyz_pin_order_checkbox_lkxz)
	private CheckBox agreeCheckBox;

	@ViewInject(id = R.id.cjyz_pin_order_fill_lkxz)
	private TextView noticeText;

	@ViewInject(id = R.id.head_text)
	private TextView headTitle;

	@ViewInject(id = R.id.head_back)
	private TextView headBack;

	/**
	 * Starts at 0. The add case caps it at remainingSeats and the minus case stops it at 0, so
	 * submission is refused until at least one is added.
	 */
	private int passengerCount = 0;

	private PassengerAdapter2 passengerAdapter;

	private PreferenceHelper preferenceHelper = null;

	private String trainNumber;

	private String startCity;

	private String endCity;

	private String date;

	private String time;

	private String goStartCode;

	private String goEndCode;

	private String price;

	private String goStart;

	private String goEnd;

	private String remainingSeats;

	private float totalPrice;

	private float unitPrice;

	private String startStationCode;

	private String endStationCode;

	private String carTypeCode;

	private String lineNumber;

	private String city;

	private String mileage;

	private String userId;

	/**
	 * Stays empty until onActivityResult stores the chosen ticket taker's ID; the submit case uses
	 * its emptiness to demand a ticket taker first.
	 */
	private String passengerId = "";

	private String ticketTakerName;

	private String ticketTakerIdNo;

	private String ticketTakerPhone;

	private String version = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before the content view is set, so this
		// call must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_order_activity);

		// initView writes to the ViewInject fields, so it runs only after the layout has been set.
		initView();
	}

	private void initView() {

		version = AppUtils.getVersionName(this);

		trainNumber = super.getIntent().getStringExtra("cc");

		startCity = super.getIntent().getStringExtra("startCity");

		endCity = super.getIntent().getStringExtra("endCity");

		date = super.getIntent().getStringExtra("date");

		time = super.getIntent().getStringExtra("time");

		goStartCode = super.getIntent().getStringExtra("goStartBm");

		goEndCode = super.getIntent().getStringExtra("goEndBm");

		goStart = super.getIntent().getStringExtra("goStart");

		goEnd = super.getIntent().getStringExtra("goEnd");
		// 每人票价
		price = super.getIntent().getStringExtra("price");

		// 起点站编码
		startStationCode = super.getIntent().getStringExtra("qdzbm");
		// 车型编码
		carTypeCode = super.getIntent().getStringExtra("cxbm");
		// 终点站编码
		endStationCode = super.getIntent().getStringExtra("zdzbm");

		lineNumber = super.getIntent().getStringExtra("xlbh");

		city = super.getIntent().getStringExtra("city");

		// Parsed once here and reused by updateTotalPrice on every count change; the raw price
		// string is kept for the per-person label.
		unitPrice = Float.parseFloat(price);

		remainingSeats = super.getIntent().getStringExtra("site");

		mileage = super.getIntent().getStringExtra("lc");

		trainNumberText.setText(trainNumber);

		startText.setText(startCity);

		endText.setText(endCity);

		// Only the label uses the converted form; submit sends the unconverted date string as rq.
		dateText.setText(AppUtils.toDisplayDate(date));

		timeText.setText(time);

		goStartText.setText(goStart);

		goEndText.setText(goEnd);

		perPriceText.setText(price + " 元/人");

		preferenceHelper = new PreferenceHelper(this);

		// Falls back to an empty string when no user ID is stored; the value is sent as username
		// in submit.
		userId = preferenceHelper.getString("userid", "");

		headTitle.setText("订单填写");

		headBack.setOnClickListener(this);

		minusText.setOnClickListener(this);

		addText.setOnClickListener(this);

		noticeText.setOnClickListener(this);

		addTicketTakerText.setOnClickListener(this);

		submitButton.setOnClickListener(this);

	}

	// 总价保留两位小数
	private void updateTotalPrice() {
		// Example: 3 passengers at 12.35 gives a float near 37.0499. Scaling by 100 gives about
		// 3704.99, which Math.round turns into 3705, so the label shows 37.05.
		totalPrice = passengerCount * unitPrice;
		float rounded = Math.round(totalPrice * 100.00f) / 100.00f;

		totalPriceText.setText(String.valueOf(rounded));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.cjkc_pinche_order_add:

			// remainingSeats is parsed on every tap. With site "4" the count can reach 4 and
			// further taps do nothing.
			if (passengerCount < Integer.parseInt(remainingSeats)) {
				passengerCount++;
				passCountText.setText(passengerCount + " 人");
				updateTotalPrice();
			}
			break;

		case R.id.cjkc_pinche_order_jian:

			if (passengerCount > 0) {
				passengerCount--;
				passCountText.setText(passengerCount + " 人");
				updateTotalPrice();
			}

			break;

		case R.id.cjkc_pinche_order_addqpr:

			Intent intent = new Intent(this, ChoosePassenger.class);

			// The picker gets price "0" and icon "qpr". Request code 11 is the value
			// onActivityResult checks before reading the chosen list.
			intent.putExtra("price", "0");
			intent.putExtra("icon", "qpr");
			startActivityForResult(intent, 11);

			break;

		case R.id.cjkc_pin_order_submit:

			// The checks run in order: ticket taker, then passenger count, then agreement. Only
			// the first failing one shows a toast, and submit runs only when all three pass.
			if (passengerId.isEmpty() || passengerId.equals("")) {

				ToastUtil.show(this, "请选择取票人");

			} else {
				if (passengerCount == 0) {
					ToastUtil.show(this, "请添加乘客人数");
				} else {

					if (agreeCheckBox.isChecked() == false) {
						ToastUtil.show(this, "请阅读并同意服务须知");
					} else {
						submit();
					}
				}

			}
			break;
		case R.id.cjyz_pin_order_fill_lkxz:

			Intent noticeIntent = new Intent(this, AllXzActivity.class);
			// icon is passed as the int 5, not as a string like the other icon extras in this
			// file.
			noticeIntent.putExtra("icon", 5);
			startActivity(noticeIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Puts every field into AjaxParams and appends their string form to orderKcInsertUrl as a
	 * query string. The ticket taker's name and ID come from onActivityResult, and the amount is
	 * the current passengerCount.
	 */
	private void submit() {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", version);// 版本号
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("username", userId);// 下单账号

		params.put("PassengerID", passengerId);// 乘客ID
		// 取票人
		params.put("getticketname", ticketTakerName);
		// 证件号码
		params.put("getticketCredentialsNo", ticketTakerIdNo);

		params.put("getticketCredentialsType", "1");

		// Read from the edit box at submit time, so a phone number typed after choosing the ticket
		// taker replaces the one the picker filled in.
		params.put("getticketElectronicNo", ticketTakerPhoneEdit.getText().toString().trim());

		params.put("getticketpassword", "123456");

		params.put("qdzbm", startStationCode);// 出发站编码 qdzbm

		params.put("zdzbm", endStationCode);// 终点站编码 zdzbm

		params.put("qdzmc", startCity);// 出发地 startCity

		params.put("zdzmc", endCity);// 目的地 endCity

		params.put("sk_sid1", goStartCode);

		params.put("xk_sid2", goEndCode);

		params.put("ofg", "T");

		params.put("cc", trainNumber);// 车次 cc

		params.put("xlbh", lineNumber);// 路线号 xlbh

		params.put("rq", date);// 乘车日期 rq

		params.put("lc", mileage);// 公里

		params.put("cpbm", carTypeCode);// 车型编码 cxbm

		params.put("amount", String.valueOf(passengerCount));// 票数

		params.put("upaddress", "X");// 上车地

		params.put("InsuranceCount", "0");// 保险数（默认0）

		params.put("discountID", "empty");// 优惠卡（默认Empty）

		params.put("cardTypeID", "empty");// 优惠卡类型（默认Empty）

		params.put("cardID", "empty");// 优惠卡号（默认Empty）

		params.put("it_b_pay", "15");

		params.put("specialservices", "无");

		params.put("cityshortname", city);

		fh.get(ApiUrls.orderKcInsertUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						ToastUtil.show(CjkcOrderActivity.this, "提交失败");
					}

					@Override
					public void onSuccess(Object t) {

						// The response goes through EncryptedJson. Code "0000" takes the success
						// path, and any other code shows the server's Msg as a toast.
						if (EncryptedJson.getEncryptedString(t.toString(),
								"Code").equals("0000")) {

							List<JSONObject> rows = EncryptedJson
									.getEncryptedObjects(t.toString(), "Table");

							String paytype = EncryptedJson.getEncryptedString(
									t.toString(), "paytype");

							try {

								// Only the first row of Table is read, for the order total and
								// order ID. If either key is missing, the JSONException is printed
								// and no payment screen opens.
								String zje = rows.get(0).getString("pricetotal");

								String orderID = rows.get(0)
										.getString("orderid");

								Intent intent = new Intent(
										CjkcOrderActivity.this, PayActivity.class);

								intent.putExtra("start", startCity);

								intent.putExtra("end", endCity);

								// amount goes to PayActivity as an int extra, while zje and
								// orderID go as the server's strings.
								intent.putExtra("amount", passengerCount);

								intent.putExtra("zje", zje);

								intent.putExtra("orderID", orderID);

								intent.putExtra("icon", "cjyz");

								intent.putExtra("paytype", paytype);

								startActivity(intent);

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} else {

							String msg = EncryptedJson.getEncryptedString(
									t.toString(), "Msg");

							ToastUtil.show(CjkcOrderActivity.this, msg);
						}

					}

				});
	}

	// 选择取票人后返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Acts only on request 11 returning result code 21, so other results and cancelled picks
		// leave the current ticket taker unchanged.
		if (requestCode == 11 && resultCode == 21) {

			@SuppressWarnings("unchecked")
			List<PassengerModel> passengers = (List<PassengerModel>) data
					.getSerializableExtra("qpr");

			// The adapter gets the whole returned list and the ListView, and the ListView is made
			// visible to show it.
			passengerAdapter = new PassengerAdapter2(this, passengers, ticketTakerListView);

			passengerAdapter.setDeletable(1);

			ticketTakerListView.setVisibility(View.VISIBLE);

			ticketTakerListView.setAdapter(passengerAdapter);

			AppUtils.setListViewHeight(ticketTakerListView, this);

			// Only the first passenger fills the phone box and the ticket-taker fields later sent
			// by submit.
			ticketTakerPhoneEdit.setText(passengers.get(0).getPassTelep());

			passengerId = passengers.get(0).getPassengerIDKey();
			ticketTakerName = passengers.get(0).getPassName();
			ticketTakerIdNo = passengers.get(0).getPassId();
			ticketTakerPhone = passengers.get(0).getPassTelep();

			// The first passenger's model object is flagged as the default ticket taker with the
			// value 1.
			passengers.get(0).setIsdefaultgetticket(1);

		}

	}
}
