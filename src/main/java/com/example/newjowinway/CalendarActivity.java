/*
 * Shows a single-date calendar picker and hands the chosen day back to the caller as a yyyy-MM-dd
 * string. The "icon" extra picks how the selectable range is loaded: "cjyz" asks the server for a
 * begin and end date for a route, and "ticket" asks for a count of presale days. Until either
 * request answers, the picker covers only today. Each successful response calls init again, which
 * replaces the range and reselects its first day. The shared loadingDialog field is created in
 * onStart and dismissed in the request callbacks.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.ToastUtil;
import com.example.widgets.LoadingDialog;
import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/*
   功能：日历选择器
 */
public class CalendarActivity extends Activity {
	/**
	 * Initialized in onCreate and re-initialized by each request callback with the range the
	 * server allows.
	 */
	private CalendarPickerView calendarView;// 日历
	private LoadingDialog loadingDialog;
	/**
	 * Taken from the "icon" extra; it must be non-null because onCreate calls equals on it.
	 */
	private String type;// 切换类型
	/**
	 * Sent as the "v" parameter, so it must be read in onCreate before either fetch builds its
	 * parameters.
	 */
	private String appVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.calendar);

		// 初始化日历
		calendarView = (CalendarPickerView) findViewById(R.id.calendar_view);
		
		// Only "cjyz" and "ticket" trigger a fetch; any other value keeps the one-day default
		// range.
		type = super.getIntent().getStringExtra("icon");
		appVersion = AppUtils.getVersionName(CalendarActivity.this);//版本号
		

		java.util.Date todayDate = new java.util.Date();
		// The end is one day after today. Assuming the picker's upper bound is exclusive, this
		// makes today the only selectable day.
		java.sql.Date afterDate = CalendarActivity.addDays(formatDate(todayDate), 1);
		
		calendarView.init(new java.util.Date(), afterDate).inMode(
				CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new java.util.Date());
		
		// 设置可用日期
		if (type.equals("cjyz")) {
			// The "cityId" extra is sent here as the cityshortname parameter.
			fetchSaleRange(super.getIntent().getStringExtra("qdzbm"), super
					.getIntent().getStringExtra("zdzbm"), super.getIntent()
					.getStringExtra("cityId"));
		} else if (type.equals("ticket")) {
			fetchPreSaleDays(super.getIntent().getStringExtra("cityId"));
		}

		// 设置按钮点击事件
		findViewById(R.id.done_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// 向vc返回选定的日期
						String cxrq = formatDate(calendarView.getSelectedDate());
						// Result code 20 with "cxrq" is the normal return; code 30 is used when
						// the server reports code "7777".
						Intent intent = new Intent();
						intent.putExtra("cxrq", cxrq);
						setResult(20, intent);
						finish();
					}
				});

	}
	
	// 获取预售天数
	private void fetchPreSaleDays(String cityId) {
		// Builds the query string from AjaxParams and fetches a single "preselldays" number for
		// the city.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", cityId);
		new FinalHttp().get(ApiUrls.preSellDaysUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					public void onStart() {
						loadingDialog = LoadingDialog.create(CalendarActivity.this);
						loadingDialog.show();
					};

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// 网络错误
						loadingDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "获取预售天数失败");
					};

					public void onSuccess(Object t) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						List<JSONObject> encryptedList = EncryptedJson
								.getEncryptedObjects(t.toString(), "Table");
						int availableDays = 0;
						try {
							// Any failure (empty list, missing key, non-numeric text) is printed
							// and leaves availableDays at 0, so the range falls back to today
							// only.
							availableDays = Integer.parseInt(encryptedList.get(0).getString("preselldays"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						java.util.Date beforeDate = new java.util.Date(System.currentTimeMillis());
		                SimpleDateFormat    sdf  =   new SimpleDateFormat("yyyy-MM-dd");
		                String               bDate   =   sdf.format(beforeDate);
						// For example, with preselldays 5 on 2014-09-10, the end bound is
						// 2014-09-16, so 2014-09-10 through 2014-09-15 can be picked.
						java.sql.Date afterDate = CalendarActivity.addDays(bDate, availableDays + 1);
						calendarView.init(beforeDate, afterDate)
								.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(beforeDate);

					};

				});

	}

	// 获取售票区间
	private void fetchSaleRange(String qdzbm, String zdzbm, String cityShortName) {

		// Requests a begin and end date for the route from qdzbm to zdzbm. The response's Code
		// field decides whether the picker is set up, the activity finishes with a message result,
		// or it finishes with a toast.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");

		params.put("qdzbm", qdzbm);
		params.put("zdzbm", zdzbm);
		params.put("cityshortname", cityShortName);

		FinalHttp fh = new FinalHttp();
		fh.get(ApiUrls.ccjhRqxlUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					public void onStart() {
						loadingDialog = LoadingDialog.create(CalendarActivity.this);
						loadingDialog.show();
					};

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// 网络错误
						loadingDialog.dismiss();
						ToastUtil.showToast(getApplicationContext(), "获取预售天数失败");
					};

					public void onSuccess(Object t) {
						// Unlike the presale path, this dismisses without a null check and leaves
						// the field set.
						loadingDialog.dismiss();
						String beginDate, endDate, code;
						code = EncryptedJson.getEncryptedString(t.toString(),
								"Code");

						if (code.equals("0000")) {
							beginDate = EncryptedJson.getEncryptedString(t
									.toString(), "Begindate");
							beginDate = beginDate.trim();
							endDate = EncryptedJson.getEncryptedString(t
									.toString(), "Enddate");
							endDate = endDate.trim();
							Log.i("www", beginDate + ":" + endDate);
							// A blank begin or end date closes the picker with a toast and no
							// result.
							if (beginDate.equals("") || endDate.equals("")) {
								CalendarActivity.this.finish();
								ToastUtil.showToast(getApplicationContext(),
										"暂无预售日期");
							} else {
								// Begindate comes in compact yyyyMMdd form; if parsing fails this
								// is null.
								java.util.Date beforeDate = parseCompactDate(beginDate);
								// Rewrites compact yyyyMMdd into the dashed form that addDays
								// parses, e.g. "20140910" becomes "2014-09-10".
								endDate = endDate.substring(0, 4)
										+ "-"
										+ endDate.substring(4, 6)
										+ "-"
										+ endDate.substring(6,
												endDate.length());
								// Adding one day keeps the end date itself selectable, as in the
								// presale path.
								java.sql.Date afterDate = addDays(endDate, 1);
								calendarView.init(beforeDate, afterDate)
										.inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(
												beforeDate);
							}
						} else if (code.equals("7777")) {
							// Passes the server's Msg text back under "msg" with result code 30
							// and closes the picker.
							Intent intent = new Intent();
							String msg = EncryptedJson.getEncryptedString(t
									.toString(), "Msg");
							intent.putExtra("msg", msg);
							setResult(30, intent);
							CalendarActivity.this.finish();
						} else {
							// Any other code closes the picker and shows the same failure toast as
							// a network error.
							CalendarActivity.this.finish();
							ToastUtil.showToast(getApplicationContext(), "获取预售天数失败");
						}
					};

				});
	}

	/**
	 * Parses a strict yyyy-MM-dd string and returns the date numberOfDays later. An unparseable
	 * string throws a RuntimeException instead of returning null.
	 */
	public static java.sql.Date addDays(String sqlDateString, int numberOfDays) {
        SimpleDateFormat    format  =new SimpleDateFormat("yyyy-MM-dd");
		java.sql.Date theDate;// 日期
        try{
	        // With non-lenient parsing, impossible dates such as "2014-02-30" throw ParseException
	        // instead of rolling over.
	        format.setLenient(false);
	        java.util.Date  dt  =format.parse(sqlDateString);
	        theDate = new java.sql.Date(dt.getTime());
        }
        catch( ParseException   pe  ){
            throw   new RuntimeException("日期转换错误");
        }
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(theDate); // sqlDate is an instance of java.sql.Date
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		// The day of month may exceed the month's length here. A lenient GregorianCalendar rolls
		// it forward, e.g. 2014-09-29 plus 3 gives day 32, which becomes 2014-10-02.
		int day = calendar.get(Calendar.DATE)  + numberOfDays;
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		java.sql.Date sqlResultDate = new java.sql.Date(calendar
				.getTimeInMillis());
		return sqlResultDate;
	}

	// 解析日期格式 20140909
	public java.util.Date parseCompactDate(String dateString) {
		// Returns null when the text does not parse; the exception is only printed.
		DateFormat df = new SimpleDateFormat("yyyyMMdd");
		java.util.Date resultDate = null;
		try {
			resultDate = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultDate;
	}

	/*
	 * 转换日期格式 2014-09-10
	 */
	public String formatDate(java.util.Date date) {
		// Produces the same yyyy-MM-dd form that addDays expects and that is returned as "cxrq".
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
		return myFmt.format(date);
	}
}
