/*
 * Collects a start point, an end point and a departure time for a requested custom route and
 * submits them to the server. The launching intent's "dz" extra picks the mode. "dzgj" picks both
 * ends on GetMapActivity and shows a fare estimate based on distance, while "dzxc" picks the end
 * as a driving school from GetSchoolActivity and shows a fixed estimate. Picked coordinates and
 * names come back through onActivityResult into the string fields, and the time dialog fills
 * timeView. submitLaunch checks these, builds the shared query parameters, sends them to one of
 * two URLs by mode, and reads a numeric result code from the "Table" field of the reply.
 */
package com.example.newjowinway;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.SchoolModel;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class LaunchCustom extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.head_back)
	private TextView backView;
	@ViewInject(id = R.id.head_text)
	private TextView titleView;
	@ViewInject(id = R.id.launch_custon_start)
	private TextView startView; // 起点  文本框
	@ViewInject(id = R.id.launch_custon_end)
	private TextView endView; // 终点  文本框
	@ViewInject(id = R.id.launch_custon_time)
	private TextView timeView; // 时间  文本框
	@ViewInject(id = R.id.launch_custon_price)
	private TextView priceView; // 价格  文本框
	@ViewInject(id = R.id.launch_custon_sure)
	private TextView sureView; // 确认按钮
	PreferenceHelper prefs;
	/**
	 * Set only when a school is picked in "dzxc" mode, and sent as schoolid.
	 */
	private String schoolId = ""; // 学校ID
	private String startLng = ""; // 起点经度
	private String startLat = ""; // 起点纬度
	private String endLng = ""; // 终点经度
	private String endLat = ""; // 终点纬度
	private LatLonPoint startPoint = null;
	private LatLonPoint endPoint = null;

	/**
	 * Must be present in the intent, since equals is called on it in initViews and in later
	 * handlers.
	 */
	private String launchType; // 工交dzgj  学车dzxc
	private String cityName; // 城市
	private String appVersion = "";
	private String userId;

	private static double earthRadiusKm = 6378.137;
	/**
	 * Sent as hours by dividing by 60, so 90 minutes become "1.5".
	 */
	private float estimatedMinutes; // 总分钟数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.launch_custom);
		initViews();
	}

	private void initViews() {
		prefs = new PreferenceHelper(this);
		appVersion = AppUtils.getVersionName(this);
		userId = prefs.getString("userid", "");
		cityName = super.getIntent().getStringExtra("city"); // 城市
		launchType = super.getIntent().getStringExtra("dz"); // 类型

		titleView.setText("发起定制");
		backView.setOnClickListener(this);
		startView.setOnClickListener(this);
		endView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		sureView.setOnClickListener(this);
		// For school routes the price label is fixed text. For bus routes it is filled later, once
		// both ends are known.
		if (launchType.equals("dzxc")) {
			priceView.setText("约20元/天"); // 学车价格
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent is built for every click, but only the branches that open another screen use
		// it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back: // 返回键
			finish();
			break;
		case R.id.launch_custon_start: // 起点
			intent.setClass(this, GetMapActivity.class);
			// Request code 1 is the start point, 2 the bus end point and 3 the school end.
			// onActivityResult tells them apart by these codes.
			startActivityForResult(intent, 1);
			break;
		case R.id.launch_custon_end: // 终点
			if (launchType.equals("dzgj")) { // 工交
				intent.setClass(this, GetMapActivity.class);
				startActivityForResult(intent, 2);
			} else if (launchType.equals("dzxc")) {// 学车
				intent.setClass(this, GetSchoolActivity.class);
				intent.putExtra("city", cityName);
				startActivityForResult(intent, 3);
			}
			break;
		case R.id.launch_custon_time: // 时间
			showTimePicker();
			break;
		case R.id.launch_custon_sure: // 提交按钮
			submitLaunch(); // 提交请求
			break;
		}
	}

	// 提交定制线路请求
	private void submitLaunch() {
		String time = timeView.getText().toString();
		// The start and end coordinates and the time are required here.
		if (startLng.equals("") || startLat.equals("") || endLat.equals("") || time.equals("")) {
			ToastUtil.show(this, "请完善需求信息");
			return;
		}
		// timeView holds the "HH:mm" text written by onTimeSet, so characters 0 and 1 are the
		// hours and 3 and 4 the minutes. For example, "07:05" is sent as getontime "0705".
		String hours = time.substring(0, 2);
		String minutes = time.substring(3, 5);
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("ofg", "T");
		params.put("getontime", hours + minutes);
		params.put("qlongitude", String.valueOf(startLng));
		params.put("qlatitude", String.valueOf(startLat));
		params.put("qdzmc", startName);
		params.put("telephone", userId);
		params.put("note", "ceshi");
		params.put("cityID", cityName);
		if (launchType.equals("dzgj")) {
			String url = ApiUrls.userDemandInsertUrl; // 自定义
			// This is the straight-line distance in metres between the two points, not a road
			// distance.
			float meterDistance = AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(startLat), Double.parseDouble(startLng)),
					new LatLng(Double.parseDouble(endLat), Double.parseDouble(endLng)));
			params.put("runtime", String.valueOf(estimatedMinutes / 60));
			params.put("mile", String.valueOf(meterDistance));
			params.put("zlongitude", String.valueOf(endLng));
			params.put("zlatitude", String.valueOf(endLat));
			params.put("zdzmc", endName);
			params.put("logid", userId);
			http.get(url + "?" + params.toString(), new AjaxCallBack<Object>() {
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					ToastUtil.show(getApplicationContext(), "没能成功发起一条定制线路");
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String resultNo = EncryptedJson.getEncryptedString(t.toString(), "Table");
					// "0" means created and "8" means such a route already exists. Both close the
					// screen, while any other code keeps it open for another try.
					if (resultNo.equals("0")) {
						ToastUtil.show(getApplicationContext(), "已成功发起一条定制线路");
						finish();
					} else if (resultNo.equals("8")) {
						ToastUtil.show(getApplicationContext(), "已有线路，可直接报名");
						finish();
					} else {
						ToastUtil.show(getApplicationContext(), "没能成功发起一条定制线路");
					}
				}
			});
		} else if (launchType.equals("dzxc")) {
			String url = ApiUrls.altUserDemandInsertUrl;
			// School requests send a fixed runtime of 10 and a mile of 0 instead of measured
			// values.
			params.put("runtime", "10");
			params.put("schoolid", schoolId);
			params.put("mile", "0");
			params.put("username", userId);
			Log.i("www", url + "?" + params.toString());
			http.get(url + "?" + params.toString(), new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String resultNo = EncryptedJson.getEncryptedString(t.toString(), "Table");
					if (resultNo.equals("0")) {
						ToastUtil.show(getApplicationContext(), "已成功发起一条定制线路");
						finish();
					} else if (resultNo.equals("1")) {
						ToastUtil.show(getApplicationContext(), "您已发起过这条线路，请重新选择");
					} else if (resultNo.equals("8")) {
						ToastUtil.show(getApplicationContext(), "您发起的这条线路已存在，可在待开通中报名");
					} else {
						ToastUtil.show(getApplicationContext(), "没能成功发起一条定制线路");
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// GetMapActivity answers with result code 3 and the string extras "lat", "lng" and "name".
		if (requestCode == 1 && resultCode == 3) { // 设置起点
			startLat = data.getStringExtra("lat");
			startLng = data.getStringExtra("lng");
			// The price is only estimated for bus routes and only once both ends are known.
			if (!launchType.equals("dzxc") && !endLat.equals("") && !startLat.equals("")) {
				float meterDistance = AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(startLat), Double
						.parseDouble(startLng)), new LatLng(Double.parseDouble(endLat), Double.parseDouble(endLng)));
				// The estimate is 0.9 yuan per kilometre, rounded up. For example, 12,340 m gives
				// 11.106, shown as "约12.0元" because Math.ceil returns a double.
				priceView.setText("约" + Math.ceil(meterDistance * 0.0009) + "元");
			}
			startName = data.getStringExtra("name");
			startView.setText(startName);
		} else if (requestCode == 2 && resultCode == 3) { // 设置终点
			endLat = data.getStringExtra("lat");
			endLng = data.getStringExtra("lng");
			// No mode check is needed here, because request code 2 is only started in "dzgj" mode.
			if (!startLat.equals("") && !endLat.equals("")) {
				float meterDistance = AMapUtils.calculateLineDistance(new LatLng(Double.parseDouble(startLat), Double
						.parseDouble(startLng)), new LatLng(Double.parseDouble(endLat), Double.parseDouble(endLng)));
				priceView.setText("约" + Math.ceil(meterDistance * 0.0009) + "元"); // 工交价格
			}
			endName = data.getStringExtra("name");

			endView.setText(endName);
		} else if (requestCode == 3 && resultCode == 30) {
			// 学车线路，选中的学校作为终点
			int icon = data.getIntExtra("icon", 0);
			if (icon == 2) {
				SchoolModel schoolModel = (SchoolModel) data.getSerializableExtra("school");
				endView.setText(schoolModel.getSchool_name());
				endLat = schoolModel.getLatitude();
				endLng = schoolModel.getLongitude();
				schoolId = schoolModel.getSchool_id();
			}
		}
	}

	private void showTimePicker() {
		// The picker opens at 07:00 in 24-hour mode.
		TimePickerDialog dialog = new TimePickerDialog(this, timeSetListener, 7, 0, true);
		dialog.show();
	}

	private String startName;
	private String endName;

	TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
			// Pads each part to two digits, so 7 and 5 become "07:05", the fixed width that
			// submitLaunch needs when it slices the text.
			String hours = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
			String minutes = minute < 10 ? "0" + minute : minute + "";
			String time = hours + ":" + minutes;
			timeView.setText(time);
		}
	};
}
