/*
 * Loads the charter price for a route given by the starting Intent (stations, city, date, flag),
 * shows it, collects passenger and pickup details, checks them and places an order, then opens the
 * payment screen with the returned order id and total. onCreate builds the Handler first and then
 * calls init, which reads the extras and starts the route request. The request callback stores the
 * route fields in activity state and posts message 1 to show them, or message 2 to toast and
 * close. The passenger picker (request 11) and address search (request 12) return through
 * onActivityResult into fields that submit later reads.
 */
package com.example.newjowinway;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PassengerModel;
import com.example.widgets.LoadingDialog;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 包车订单填写
 */

public class CjkcZhenCheActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView backButton;
	@ViewInject(id = R.id.head_text)
	private TextView titleText;
	@ViewInject(id = R.id.cjkc_zhengche_tx_geton_place)
	private EditText getOnPlaceEdit;
	@ViewInject(id = R.id.cjkc_zhengche_tx_getoff_place)
	private EditText getOffPlaceEdit;
	@ViewInject(id = R.id.cjkc_zhengche_tx_geton_time)
	private TextView getOnTimeText;
	@ViewInject(id = R.id.cjkc_zhengche_et_passname)
	private TextView passengerNameText;
	@ViewInject(id = R.id.cjkc_zhengche_et_telep)
	private TextView phoneText;
	@ViewInject(id = R.id.cjkc_zhengche_pass_count)
	private EditText passCountEdit;
	@ViewInject(id = R.id.cjkc_zhenche_chexing)
	private TextView carTypeText;
	@ViewInject(id = R.id.cjkc_zhengche_price)
	private TextView priceText;
	@ViewInject(id = R.id.cjkc_zhengche_start)
	private TextView startText;
	@ViewInject(id = R.id.cjkc_zhengche_des)
	private TextView destText;
	@ViewInject(id = R.id.cjkc_zhengche_count)
	private TextView seatCountText;
	@ViewInject(id = R.id.cjkc_zhengche_specialneed_ed)
	private EditText specialNeedEdit;
	@ViewInject(id = R.id.cjkc_zhengche_date)
	private TextView dateText;
	// 提交按钮
	@ViewInject(id = R.id.cjkc_zhengche_submit)
	private TextView submitButton;
	// 增加乘车人
	@ViewInject(id = R.id.cjkc_zhengche_et_add)
	private ImageView addPassengerButton;
	// 同意协议
	@ViewInject(id = R.id.cjyz_bao_order_checkbox_lkxz)
	private CheckBox agreeCheckBox;
	// 服务须知
	@ViewInject(id = R.id.cjyz_bao_order_fill_lkxz)
	private TextView fillXzText;

	/**
	 * Created in the route request's onStart and dismissed and nulled in both success and failure,
	 * so the null checks stop a second dismiss.
	 */
	private LoadingDialog loadingDialog;

	// 起点站名称
	private String startPlace;
	// 终点站名称
	private String endPlace;
	// 城市名称
	private String city;
	// 坐车日期
	private String date;
	// 乘车人编号
	private String passengerKey = "";
	private PreferenceHelper prefs = null;
	// 用户ID
	private String userId;
	// 起点站编号
	private String startCode;
	// 终点站编号
	private String endCode;
	// 接口版本号
	private String version;
	// 线路编号
	private String lineCode;
	// 车型
	private String carType;
	// 整车价
	private String totalPrice;
	// 限制载客人数
	private String seatCount;
	// 里程
	private String mileage;
	// 编号
	private String itemId;
	// 乘车人姓名
	private String ticketName;
	// 乘车人证件号
	private String passengerId;
	// 乘车人手机号
	private String passengerPhone;

	/**
	 * Read from the "xFg" extra and sent unchanged as the "Xfg" query parameter of the route
	 * request.
	 */
	private String xFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_zhengche_layout);
		// Must be assigned before init runs, because init starts the route request whose callbacks
		// post to this handler; message 1 copies the stored route fields into the views, message 2
		// toasts that the line has no charter service and closes the screen.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					carTypeText.setText(carType);
					// A price of "800" is shown as "800元"; a seat count of "7" is shown as
					// "（限坐7人）".
					priceText.setText(totalPrice + "元");
					startText.setText(startPlace);
					destText.setText(endPlace);
					seatCountText.setText("（限坐" + seatCount + "人）");
					dateText.setText(date);
					break;
				case 2:
					ToastUtil.show(CjkcZhenCheActivity.this, "该线路暂不提供包车服务");
					finish();
					break;
				}
			}
		};
		// Runs after the handler exists; see the handler note above.
		init();
	}

	/**
	 * 加载路线信息
	 */
	private void loadRouteInfo() {
		// Sends the route's station codes, flag, formatted date and city as a GET query; the reply
		// fills the route fields that both the display and submit depend on.
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		// 公共参数
		ap.put("meraccount", "123");
		ap.put("method", "123");
		// 时间参数
		ap.put("timestamp", "585624");
		ap.put("v", version);
		ap.put("refid", "123");
		ap.put("secretkey", "123");
		// 产品接口参数
		ap.put("qdzbm", startCode);
		ap.put("zdzbm", endCode);
		ap.put("Xfg", xFlag);
		ap.put("rq", AppUtils.formatDate(date));
		ap.put("cityshortname", city);
		// The parameters are appended to the URL, so this is a plain GET and the callbacks below
		// run when it completes.
		fh.get(ApiUrls.ccjhSelectPj2Url + "?" + ap.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						handler.sendEmptyMessage(2);
					}

					@Override
					public void onStart() {
						super.onStart();
						loadingDialog = LoadingDialog.create(CjkcZhenCheActivity.this);
						loadingDialog.show();
					}

					@Override
					public void onSuccess(Object obj) {
						super.onSuccess(obj);
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						// Rows are read from the "Table1" array of the reply; an empty list is
						// treated as the route having no charter and sends message 2.
						String reply = obj.toString();
						List<JSONObject> list = EncryptedJson
								.getEncryptedObjects(reply, "Table1");
						if (!list.isEmpty()) {
							try {
								// With several rows each pass overwrites the same fields, so the
								// values of the last row are the ones shown and submitted.
								for (int i = 0; i < list.size(); i++) {
									lineCode = list.get(i).get("线路编号")
											.toString().trim();
									list.get(i).get("线路名称").toString().trim();
									list.get(i).get("起点").toString().trim();
									list.get(i).get("终点").toString().trim();
									list.get(i).get("途径").toString().trim();
									totalPrice = list.get(i).get("整车价")
											.toString().trim();
									carType = list.get(i).get("车型")
											.toString().trim();
									list.get(i).get("车型编号")
											.toString().trim();
								    seatCount = list.get(i).get("座位数")
											.toString().trim();
									itemId = list.get(i).get("编号")
											.toString().trim();
									mileage = list.get(i).get("里程")
											.toString().trim();
								}
							} catch (Exception e) {
								// A read error is only logged; message 1 is still sent below,
								// showing whatever fields were set before the error.
								e.printStackTrace();
							}
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				});
	}

	/**
	 * Reads every route extra before loadRouteInfo, since the request uses them; the request is
	 * asynchronous, so the listeners below are attached while it is still running.
	 */
	private void init() {
		version = AppUtils.getVersion(this);
		startPlace = super.getIntent().getStringExtra("start");
		endPlace = super.getIntent().getStringExtra("end");
		city = super.getIntent().getStringExtra("city");
		startCode = super.getIntent().getStringExtra("qdzbm");
		endCode = super.getIntent().getStringExtra("zdzbm");
		date = super.getIntent().getStringExtra("date");
		xFlag = super.getIntent().getStringExtra("xFg");

		loadRouteInfo();

		prefs = new PreferenceHelper(this);
		// The user id defaults to "" when none is stored, and submit sends it as the username.
		userId = prefs.getString("userid", "");
		titleText.setText("订单填写");
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		fillXzText.setOnClickListener(this);
		getOnTimeText.setOnClickListener(this);
		getOnPlaceEdit.setOnClickListener(this);
		addPassengerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.cjyz_bao_order_fill_lkxz:
			Intent noticeIntent = new Intent(CjkcZhenCheActivity.this,
					AllXzActivity.class);
			noticeIntent.putExtra("icon", 5);
			startActivity(noticeIntent);
			break;
		case R.id.cjkc_zhengche_tx_geton_time:
			showTimePicker();
			break;
		case R.id.cjkc_zhengche_submit:
			// Falls back to 1000 when the field is not a number: input "abc" skips the empty check
			// below, and 1000 exceeds any smaller seat limit, so the user sees the over-limit
			// toast and the field is cleared.
			int passengerCount = 1000;
			try {
				passengerCount = Integer.parseInt(passCountEdit.getText()
						.toString());
			} catch (Exception e) {
			}
			// Name and phone are normally filled by the passenger picker, and both must be
			// non-empty before the other checks run; each failed check shows a toast and leaves
			// the switch without submitting.
			if (!passengerNameText.getText().toString().trim().equals("")
					&& !phoneText.getText().toString().trim().equals("")) {
				if (passCountEdit.getText().toString().trim().equals("")) {
					ToastUtil.show(this, "请输入乘车人数");
					break;
				}
				if (getOnPlaceEdit.getText().toString().trim().equals("")) {
					ToastUtil.show(this, "请输入上客地点");
					break;
				}

				if (getOffPlaceEdit.getText().toString().trim().equals("")) {
					ToastUtil.show(this, "请输入下客地点");
					break;
				}
				if (getOnTimeText.getText().toString().trim().equals("")) {
					ToastUtil.show(this, "请选择上客时间");
					break;
				}
				// seatCount comes from the route reply, so this check relies on the route having
				// loaded; for example, 8 passengers against "7" seats is rejected.
				if (passengerCount > Integer.parseInt(seatCount)) {
					ToastUtil.show(this, "人数超过限乘坐人数，请重新输入");
					passCountEdit.setText("");
					break;
				}

				if (!agreeCheckBox.isChecked()) {
					ToastUtil.show(this, "请阅读并同意服务须知");
					break;
				}
				submit();
			} else {
				ToastUtil.show(this, "请完善联系人信息");
			}
			break;
		case R.id.cjkc_zhengche_tx_geton_place:
			Intent intent = new Intent(this, KeywordSearchActivity.class);
			// The search screen's answer comes back as request 12 with result code 5 and an
			// "address" extra.
			startActivityForResult(intent, 12);
			break;
		case R.id.cjkc_zhengche_et_add:
			Intent choicePassenger = new Intent(CjkcZhenCheActivity.this,
					ChoosePassenger.class);
			choicePassenger.putExtra("price", "0");
			choicePassenger.putExtra("icon", "qpr");
			// The picker's answer comes back as request 11 with result code 21 and a passenger
			// list in the "qpr" extra.
			startActivityForResult(choicePassenger, 11);
			break;
		}
	}

	Handler handler;

	private void submit() {
		String time = getOnTimeText.getText().toString().trim();
		// The ride time joins the route date and the picked time with a "T", so a picked time of
		// 08:30 sends the date followed by "T08:30".
		String rideTime = date + "T" + time;
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		// 公共参数
		ap.put("meraccount", "123");
		ap.put("method", "123");
		// 时间参数
		ap.put("timestamp", "585624");
		ap.put("v", version);
		ap.put("refid", "123");
		ap.put("secretkey", "123");
		// 产品接口参数
		ap.put("username", userId);
		// These passenger fields are set only by onActivityResult; passengerKey starts as "" if
		// nobody was picked.
		ap.put("PassengerID", passengerKey);
		ap.put("getticketname", ticketName);
		ap.put("getticketCredentialsNo", passengerId);
		ap.put("getticketCredentialsType", "1");
		ap.put("getticketElectronicNo", passengerPhone);
		ap.put("getticketpassword", "123456");
		ap.put("qdzbm", startCode);
		ap.put("zdzbm", endCode);
		ap.put("qdzmc", startPlace);
		ap.put("zdzmc", endPlace);
		ap.put("ofg", "T");
		ap.put("xlbh", lineCode);
		ap.put("rq", rideTime);
		ap.put("lc", mileage);
		ap.put("amount", passCountEdit.getText().toString());
		ap.put("InsuranceCount", "0");
		ap.put("upaddress", getOnPlaceEdit.getText().toString().trim());
		String specialService = specialNeedEdit.getText().toString().trim();
		// An empty special-needs field is sent as "X" rather than as an empty value.
		if (specialService.equals("")) {
			specialService = "X";
		}
		ap.put("specialservices", specialService);
		ap.put("cityshortname", city);
		ap.put("discountID", "empty");
		ap.put("cardTypeID", "empty");
		ap.put("cardID", "empty");
		ap.put("it_b_pay", "15");
		ap.put("goaddress", getOffPlaceEdit.getText().toString().trim());
		ap.put("xid", itemId);
		ap.put("spzws", seatCount);
		fh.get(ApiUrls.orderKcInsertAllUrl + "?" + ap.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						ToastUtil.show(CjkcZhenCheActivity.this, "提交失败");
					}

					@Override
					public void onSuccess(Object obj) {
						String reply = obj.toString();
						String respCode = EncryptedJson.getEncryptedString(
								reply, "Code");
						// "0000" marks success; the order id and total are then read from the
						// first row of "Table", and the pay type from the top-level "paytype".
						if (respCode.equals("0000")) {
							List<JSONObject> orderInfo = EncryptedJson
									.getEncryptedObjects(reply,
											"Table");
							// 支付方式
							String payType = EncryptedJson.getEncryptedString(
									reply, "paytype");
							try {
								// The passenger count is parsed again from the field here; the
								// value passed the submit checks, but it could still be edited
								// while the request was running.
								int passCount = Integer
										.parseInt(passCountEdit.getText()
												.toString());
								String amount = orderInfo.get(0).getString(
										"pricetotal");
								String outOrderId = orderInfo.get(0).getString(
										"orderid");
								Intent payIntent = new Intent(
										CjkcZhenCheActivity.this,
										PayActivity.class);
								payIntent.putExtra("start", startPlace);
								payIntent.putExtra("end", endPlace);
								payIntent.putExtra("amount", passCount);
								payIntent.putExtra("zje", amount);
								payIntent.putExtra("orderID", outOrderId);
								payIntent.putExtra("icon", "cjyz");
								payIntent.putExtra("paytype", payType);
								startActivity(payIntent);
							} catch (JSONException e) {

								e.printStackTrace();
							}
						} else {
							// On any other code the server's "Msg" text is shown to the user.
							String error = EncryptedJson.getEncryptedString(
									reply, "Msg");
							ToastUtil.show(CjkcZhenCheActivity.this, error);
						}
					}
				});
	}

	// 显示时间选择器
	private void showTimePicker() {
		// Opens at 06:00 in the 24-hour view, and minutes are snapped to tens as they change.
		new MinutePickerDialog(this, timeSetListener, 6, 0, true).show();
	}

	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Pads both parts to two digits, so hour 7 and minute 5 become "07:05".
			String hour = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
			String min = minute < 10 ? "0" + minute : minute + "";
			String time = hour + ":" + min;
			getOnTimeText.setText(time);
		}
	};

	/**
	 * A TimePickerDialog that snaps the minute spinner to multiples of ten each time the time
	 * changes.
	 */
	public class MinutePickerDialog extends TimePickerDialog {

		public MinutePickerDialog(Context context,
				OnTimeSetListener listener, int hourOfDay, int minute,
				boolean is24HourView) {
			super(context, listener, hourOfDay, minute, is24HourView);
		}

		private boolean minuteAdjusting = false;

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			super.onTimeChanged(view, hourOfDay, minute);
			if (!minuteAdjusting) {
				int adjusted = roundMinute(minute);
				minuteAdjusting = true; // Set to true before calling
				// setCurrentMinute as this will
				// trigger another call to
				// onTimeChanged.
				view.setCurrentMinute(adjusted);
				// Cleared again so that the next change the user makes is snapped too.
				minuteAdjusting = false;
			}
		}

		/**
		 * Traced examples: 37 becomes 30; 31 (one step up from 30) becomes 40; 51 becomes 60 and
		 * then wraps to 0; 59 (one step down from 00) becomes 50.
		 */
		public int roundMinute(int minute) {
			int remainder = minute % 10;
			int adjusted = minute - remainder;
			// Snap to a multiple of ten; one past a multiple steps up to the next one
			if (minute == adjusted + 1) {
				adjusted += 10;
			}
			if (adjusted == 60) {
				adjusted = 0;
			}
			return adjusted;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the first passenger in the returned list is used; it fills the visible name and
		// phone and the fields that submit sends.
		if (requestCode == 11 && resultCode == 21) {
			List<PassengerModel> chooseList = (List<PassengerModel>) data
					.getSerializableExtra("qpr");
			passengerNameText.setText(chooseList.get(0).getPassName());
			phoneText.setText(chooseList.get(0).getPassTelep());
			passengerKey = chooseList.get(0).getPassengerIDKey();
			ticketName = chooseList.get(0).getPassName();
			passengerId = chooseList.get(0).getPassId();
			passengerPhone = chooseList.get(0).getPassTelep();
		} else if (requestCode == 12 && resultCode == 5) {
			// The chosen address replaces whatever was typed in the pickup field.
			String place = data.getStringExtra("address");
			getOnPlaceEdit.setText(place);
		}
	}

}
