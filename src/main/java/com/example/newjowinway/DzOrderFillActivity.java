/*
 * Lets a user order a custom bus line in one of two modes: monthly, which covers a server-supplied
 * set of days, or daily, which covers days picked on a paged calendar. The user can add a return
 * trip and a coupon, then submit an order that opens PayActivity. onCreate shows a loading dialog
 * and requests the line data. The response fills the date lists, mode flags and string prices,
 * then posts message 1 so the handler builds the calendar pager and the price labels. Taps on
 * calendar cells, the mode radio buttons, the return checkbox and the coupon result all rewrite
 * the same price TextViews and the shared discount fields.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.adapter.CalendarAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.CalendarUtil;
import com.example.app.DateUtil;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.DateInfo;
import com.example.widgets.LoadingDialog;
import com.example.widgets.MyViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订制公交订单填写页面
 */
public class DzOrderFillActivity extends FinalActivity implements View.OnClickListener {

	/**
	 * Gets message 1 only from the line-info success callback, so calendar and price setup waits
	 * until dates, flags and prices are filled.
	 */
	private Handler handler;
	private String deptime;// 出发时间
	/**
	 * Monthly round-trip price as sent by the server; it is kept as text and parsed with
	 * Float.parseFloat wherever arithmetic is needed.
	 */
	private String bsPrice;
	/**
	 * Monthly one-way price; the return-trip summary shows it doubled, e.g. "300" gives "600.0".
	 */
	private String bPrice;
	private String returnTime;// 返程
	private String returnTimeNext;// 返程

	/**
	 * Daily round-trip price per day; totals multiply it by selectedDates.size().
	 */
	private String dsPrice;
	/**
	 * Daily one-way price per day, also multiplied by the number of selected days.
	 */
	private String dPrice;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_viewpager)
	MyViewPager viewPager;

	/**
	 * "1" when the monthly mode offers a return trip; it stays null until the line-info response
	 * arrives.
	 */
	private String monthlyIsRet;// 定车是否反程
	private String dailyIsRet;// 定日是否反程

	/**
	 * "0" hides the monthly option; this flag and dailyEnabled are compared with equals, so they
	 * must be set before any code that reads them runs.
	 */
	private String monthlyEnabled;// 定车是否有效
	private String dailyEnabled;// 定日是否有效
	/**
	 * Passed through unchanged from the launching intent to the order-submit request.
	 */
	private String vsid1;
	private String vsid2;
	private LoadingDialog loadingDialog;
	private String userId = "";
	private String cityId;

	@ViewInject(click = "btnClick", id = R.id.head_back)
	TextView headBack;
	@ViewInject(click = "btnClick", id = R.id.head_text)
	TextView headTitle;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_tv_send)
	TextView sendButton;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_tv_month)
	TextView monthText;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_tv_year)
	TextView yearText;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rb_bao)
	RadioButton radioBao;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rb_dan)
	RadioButton radioDan;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_rg)
	RadioGroup radioGroup;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_bao_price)
	TextView baoPriceText;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_dan_price)
	TextView danPriceText;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_all_price)
	TextView fanAllPriceText;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_youhui_price)
	TextView fanYouhuiPriceText;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_order_all_price)
	TextView orderAllPriceText;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_tv_fan_time)
	TextView fanTimeText;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_ll_get_fan)
	LinearLayout getFanLayout;
	@ViewInject(click = "btnClick", id = R.id.dong_dz_order_fill_cb_is_get_back)
	CheckBox getBackCheck;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_check_xuzhi)
	CheckBox xuzhiCheck;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_bao_date)
	TextView baoDateText;
	@ViewInject(click = "btnClick", id = R.id.dz_order_fill_lkxz)
	TextView lkxzText;
	@ViewInject(id = R.id.dong_dz_order_fill_rb_dan_layout)
	LinearLayout danLayout;

	@ViewInject(id = R.id.dong_dz_order_fill_rb_bao_layout)
	LinearLayout baoLayout;

	@ViewInject(id = R.id.dz_order_calendar)
	LinearLayout calendarLayout;

	private GridView monthGrid = null;

	public CalendarAdapter calendarAdapter = null;

	private GridView currentGrid = null;

	public List<DateInfo> thisMonthDates = null;

	public List<DateInfo> dates = null;

	// 选中的日期
	public ArrayList<DateInfo> selectedDates = new ArrayList<DateInfo>();

	// 定日可选日期
	public ArrayList<DateInfo> dailyDates = new ArrayList<DateInfo>();

	// 定车日期
	public ArrayList<DateInfo> monthlyDates = new ArrayList<DateInfo>();

	public ArrayList<DateInfo> extraDates = new ArrayList<DateInfo>();

	public List<DateInfo> pageDates = new ArrayList<DateInfo>();

	public int selectedDay = 0;

	public DatePagerAdapter pagerAdapter = null;

	private int curYear;
	private int curMonth;
	private String lineId = "";
	private String lineCode = "";
	private String serverLineId = "";
	/**
	 * Starts at 500, the page the pager opens on, and is updated to the selected page on every
	 * page change.
	 */
	private int centerPage = 500;
	/**
	 * "1" for monthly, "0" for daily; it is sent as the "monthly" parameter and decides where
	 * submit takes L_id1 and daystr from.
	 */
	private String monthlyMode = "1";// 定车
	/**
	 * Coupon value as text, with "0" meaning no coupon. Every reset also sets discountId and
	 * cardId back to "empty" so the three stay consistent.
	 */
	private String discountAmount = "0";
	private String roundTrip = "1";// 是否往返
	/**
	 * Reused across submits and cleared at the start of each daily submit.
	 */
	private StringBuffer daystrBuffer = new StringBuffer();
	/**
	 * Raw "someday_d" strings from the response, joined with no separator in server order.
	 */
	private String dailyDaystr = "";// 定日的日期
	private String monthlyDaystr = "";// 定车提交的日期
	private PreferenceHelper prefs = null;
	/**
	 * A cash coupon stores its card number here and a discount coupon stores it in cardId, so at
	 * most one of the two is not "empty".
	 */
	private String discountId = "empty";
	private String cardId = "empty";
	/**
	 * Number of monthly dates; it feeds the monthly label and the day count passed to PayActivity.
	 */
	private int monthlyDayCount = 0;
	@ViewInject(id = R.id.yao_dz_order_fill_tv_youhui)
	private TextView youhuiPriceText;
	/**
	 * Month of the monthly dates as text, taken from the last entry parsed.
	 */
	private String monthlyDayValue;
	@ViewInject(id = R.id.dzgj_hbyh)
	private LinearLayout youhuiLayout;
	@ViewInject(id = R.id.dzgj_youhui)
	private TextView youhuiText;
	private String lineStart;

	private String lineEnd;
	private String appVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_order_fill);
		// initData reads the injected views, so it runs after setContentView.
		initData();
		// Created before loadOrderInfo starts, because that request's success callback posts to
		// it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// initCalendar sets curYear and curMonth before setupViewPager creates pages
					// that read them, and refreshPrices needs the prices already parsed.
					initCalendar();
					setupViewPager();
					refreshPrices();
				}
			}
		};
		loadOrderInfo();
		setupListeners();
	}

	/**
	 * Reads the line ids, vsids and endpoint names from the intent. The dialog shown here is
	 * dismissed when the first month grid is built or when loading fails.
	 */
	private void initData() {
		headTitle.setText("订单填写");
		appVersion = AppUtils.getVersionName(this);
		prefs = new PreferenceHelper(DzOrderFillActivity.this);
		userId = prefs.getString("userid", "");
		cityId = getIntent().getStringExtra("city");
		headBack.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		youhuiLayout.setOnClickListener(this);
		lkxzText.setOnClickListener(this);
		lineId = getIntent().getStringExtra("l_id");
		vsid1 = getIntent().getStringExtra("vsid1");
		vsid2 = getIntent().getStringExtra("vsid2");
		lineCode = getIntent().getStringExtra("lineid");
		lineStart = getIntent().getStringExtra("lineStart");
		lineEnd = getIntent().getStringExtra("lineEnd");
		loadingDialog = new LoadingDialog(this);
		loadingDialog.show();
	}

	private void setupListeners() {
		// Switching mode resets the return-trip state and drops any coupon, because a coupon was
		// checked against the previous mode's total.
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.dong_dz_order_fill_rb_bao:
							// With a return trip, the monthly total is bsPrice and the
							// strike-through summary is bPrice doubled; without one, the total is
							// bPrice alone.
							if (monthlyIsRet.equals("1")) {// 如果需要反程
								getFanLayout.setVisibility(View.VISIBLE);
								fanTimeText.setText(DateUtil
										.formatTime(returnTimeNext));
								roundTrip = "1";// 往返
								getBackCheck.setChecked(true);
								orderAllPriceText.setText(bsPrice);
								fanAllPriceText.setText(""
										+ (Float.parseFloat(bPrice) * 2));
							} else {
								roundTrip = "0";// 非往返
								getFanLayout.setVisibility(View.GONE);
								orderAllPriceText.setText(bPrice);
							}

							// When both modes are offered, the calendar only shows in daily mode,
							// because monthly days are fixed by the server.
							if (monthlyEnabled.equals("1")
									&& dailyEnabled.equals("1")) {// 如果定车可用且定日可用
								calendarLayout.setVisibility(View.GONE);
							}
							fanYouhuiPriceText.setText(bsPrice);
							youhuiPriceText.setText("");
							if (!"0".equals(discountAmount)) {
								discountAmount = "0"; discountId = cardId = "empty";
								youhuiText.setText("");
							}
							monthlyMode = "1";
							break;
						case R.id.dong_dz_order_fill_rb_dan:
							if (dailyIsRet.equals("1")) {// 如果需要反程
								getFanLayout.setVisibility(View.VISIBLE);
								fanTimeText
										.setText(DateUtil.formatTime(returnTime));
								roundTrip = "1";
								getBackCheck.setChecked(true);
							} else {
								getFanLayout.setVisibility(View.GONE);
								roundTrip = "0";
							}
							if (monthlyEnabled.equals("1")
									&& dailyEnabled.equals("1")) {// 如果定车可用且定日可用
								calendarLayout.setVisibility(View.VISIBLE);
							}
							monthlyMode = "0";
							youhuiPriceText.setText("");
							if (!"0".equals(discountAmount)) {
								discountAmount = "0"; discountId = cardId = "empty";
								youhuiText.setText("");
							}
							// Daily totals depend on how many days are selected, so they are
							// recomputed here rather than set from a fixed price.
							updatePriceSummary();
							break;
						default:
							break;
						}
					}
				});

		// Toggling the return trip switches between round-trip and one-way prices. In daily mode
		// the price is multiplied by the day count, e.g. dsPrice "10" with 3 days gives "30.0".
		getBackCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							roundTrip = "1";
							if (radioBao.isChecked()) {
								orderAllPriceText.setText(bsPrice);
							} else {
								orderAllPriceText.setText(""
										+ Float.parseFloat(dsPrice)
										* selectedDates.size());
							}
						} else {
							roundTrip = "0";
							if (radioBao.isChecked()) {
								orderAllPriceText.setText(bPrice);
							} else {
								orderAllPriceText.setText(""
										+ Float.parseFloat(dPrice)
										* selectedDates.size());
							}
						}
					}
				});
	}

	/**
	 * Leaves both radio buttons unchecked, so no mode is chosen until the user picks one. The
	 * summary shows the monthly one-way price doubled next to the monthly round-trip price.
	 */
	protected void refreshPrices() {
		danPriceText.setText(dPrice);
		baoPriceText.setText(bPrice);
		radioBao.setChecked(false);
		radioDan.setChecked(false);
		fanAllPriceText.setText("" + Float.parseFloat(bPrice) * 2);
		fanYouhuiPriceText.setText(bsPrice);
	}

	/**
	 * 获取订制公交线路信息
	 */
	private void loadOrderInfo() {
		AjaxParams orderParams = new AjaxParams();
		orderParams.put("meraccount", "123");
		orderParams.put("method", "123");
		orderParams.put("v", appVersion);
		orderParams.put("refid", "123");
		orderParams.put("secretkey", "123");
		// l_id and cityID pick the line; the other parameters are fixed values sent with every
		// request.
		orderParams.put("l_id", lineId);
		orderParams.put("cityID", cityId);

		FinalHttp orderHttp = new FinalHttp();
		final String orderUrl = ApiUrls.orderLineListUrl + "?"
				+ orderParams.toString();
		orderHttp.get(orderUrl, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				if (!"".equals(t.toString()) && null != t) {
					// Each field is read from the response text by key through EncryptedJson.
					monthlyEnabled = EncryptedJson.getEncryptedString(
							t.toString(), "monthly");
					dailyEnabled = EncryptedJson.getEncryptedString(t
							.toString(), "daily");
					// A disabled mode hides both its radio button and its price row.
					if (monthlyEnabled.equals("0")) {// 如果定车无效
						radioBao.setVisibility(View.GONE);
						baoLayout.setVisibility(View.GONE);
					} else {
						baoLayout.setVisibility(View.VISIBLE);
						List<JSONObject> dates = EncryptedJson
								.getEncryptedObjects(t.toString(),
										"somedatenext");
						// Each "somedatenext" entry becomes a DateInfo in monthlyDates. A
						// JSONException only logs, and the DateInfo is still added with whatever
						// fields were set before the exception.
						for (int i = 0; i < dates.size(); i++) {
							DateInfo dateInfo = new DateInfo();
							JSONObject jsonObject = dates.get(i);
							monthlyDayCount = dates.size();
							try {
								monthlyDayValue = jsonObject
										.getString("someday_m");
								dateInfo.setYear(Integer.parseInt(jsonObject
										.getString("someday_y")));
								dateInfo.setMonth(Integer.parseInt(jsonObject
										.getString("someday_m")));
								dateInfo.setDate(Integer.parseInt(jsonObject
										.getString("someday_d")));
								serverLineId = jsonObject.getString("L_id");
								monthlyDaystr = monthlyDaystr
										+ jsonObject.getString("someday_d");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							monthlyDates.add(dateInfo);
						}
						// For example, month "6" with 22 entries gives "(6月当月22个工作日)".
						baoDateText.setText("(" + monthlyDayValue + "月当月"
								+ monthlyDayCount + "个工作日)");
					}
					if (dailyEnabled.equals("0")) {// 如果定日无效
						radioDan.setVisibility(View.GONE);
						danLayout.setVisibility(View.GONE);
					} else {
						danLayout.setVisibility(View.VISIBLE);
						List<JSONObject> dates = EncryptedJson
								.getEncryptedObjects(t.toString(), "somedate");
						// Daily selectable days come from "somedate" and fill dailyDates, which
						// the calendar pages use to build their cells.
						for (int i = 0; i < dates.size(); i++) {
							DateInfo dateInfo = new DateInfo();
							JSONObject jsonObject = dates.get(i);
							try {
								dateInfo.setYear(Integer.parseInt(jsonObject
										.getString("someday_y")));
								dateInfo.setMonth(Integer.parseInt(jsonObject
										.getString("someday_m")));
								dateInfo.setDate(Integer.parseInt(jsonObject
										.getString("someday_d")));
								dailyDaystr = dailyDaystr
										+ jsonObject.getString("someday_d");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							dailyDates.add(dateInfo);
						}
						danLayout.setVisibility(View.VISIBLE);
					}
					monthlyIsRet = EncryptedJson.getEncryptedString(
							t.toString(), "monthly_isret");
					dailyIsRet = EncryptedJson.getEncryptedString(
							t.toString(), "daily_isret");
					// Only the first "lineinformation" object is read; it supplies the departure
					// and return times and all four prices.
					JSONObject line = EncryptedJson
							.getEncryptedObjects(t.toString(), "lineinformation")
							.get(0);
					try {
						deptime = line.getString("Deptime");
						bsPrice = line.getString("BSprice");
						bPrice = line.getString("Bprice");
						returnTime = line.getString("return_time");
						returnTimeNext = line.getString("return_timenext");
						dsPrice = line.getString("DSprice");
						dPrice = line.getString("Dprice");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Hands off to the handler, which builds the calendar and price labels now
					// that the data is present.
					handler.sendEmptyMessage(1);
				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 没有班次信息就无法选择和计价：关闭加载框，提示后返回
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				ToastUtil.show(getApplicationContext(), "网络连接异常");
				finish();
			}
		});
	}

	/**
	 * Sets today's year, month and day; selectedDay is later marked on the starting page. A
	 * failure to build the dates closes the screen.
	 */
	private void initCalendar() {
		curYear = DateUtil.getCurrentYear();
		curMonth = DateUtil.getCurrentMonth();
		selectedDay = DateUtil.getCurrentDay();
		String dateVariable = DateUtil.getMonthString(curYear, curMonth);
		try {
			dates = DateUtil.getMonthDates(dateVariable, curMonth,
					selectedDates);
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * The adapter reports 1000 pages and the pager opens at 500, so the user can swipe in both
	 * directions from the starting page.
	 */
	private void setupViewPager() {
		pagerAdapter = new DatePagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(500);
		viewPager.setPageMargin(0);

		// For a line with only the monthly mode, the header shows the month of the monthly dates
		// and no page listener is registered, so the header stays fixed while swiping.
		if (dailyEnabled.equals("0") && monthlyEnabled.equals("1")) {// 如果定日无效且定车可用
			monthText.setText(AppUtils.getMonthText(Integer.parseInt(monthlyDayValue)));
		} else {
			monthText.setText(AppUtils.getMonthText(curMonth));
			viewPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int state) {

						}

						@Override
						public void onPageScrolled(int position,
								float positionOffset, int positionOffsetPixels) {
						}

						@Override
						public void onPageSelected(int position) {
							int year = DateUtil.getPageDateField(position, curYear,
									curMonth, "year");
							int month = DateUtil.getPageDateField(position, curYear,
									curMonth, "month");
							String dateVariable = DateUtil.getMonthString(year,
									month);
							try {
								pageDates = DateUtil.getMonthDates(dateVariable,
										month, dailyDates);
							} catch (Exception e) {
								finish();
							}
							monthText.setText(AppUtils.getMonthText(month));
							yearText.setText("" + year);
							centerPage = position;
						}
					});
		}
		yearText.setText("" + curYear);
	}

	/**
	 * Builds one month page. Each page's year and month come from DateUtil.getPageDateField, based
	 * on the page position and the current year and month.
	 */
	private GridView createMonthGrid(int position) {
		int currentYear = DateUtil.getPageDateField(position, curYear,
				curMonth, "year");
		int currentMonth = DateUtil.getPageDateField(position, curYear,
				curMonth, "month");
		String dateVariable = DateUtil.getMonthString(currentYear,
				currentMonth);
		try {
			// Monthly-only lines draw monthlyDates, with the month derived from monthlyDayValue
			// and the adapter given currentMonth + 1. All other cases draw dailyDates for the
			// page's month.
			if (dailyEnabled.equals("0") && monthlyMode.equals("1")) {
				int month = DateUtil.getPageDateField(position, curYear,
						Integer.parseInt(monthlyDayValue), "month");
				String monthlyVari = DateUtil.getMonthString(currentYear,
						month);
				dates = DateUtil.getMonthDates(monthlyVari, month,
						monthlyDates);
			} else {
				dates = DateUtil.getMonthDates(dateVariable, currentMonth,
						dailyDates);
			}
		} catch (Exception e) {
			finish();
		}
		monthGrid = new GridView(this);
		calendarAdapter = new CalendarAdapter(this, dates);
		if (dailyEnabled.equals("0") && monthlyMode.equals("1")) {
			calendarAdapter.setSelectedYearMonth(currentYear, currentMonth + 1);
			monthGrid.setClickable(false);
		} else {
			calendarAdapter.setSelectedYearMonth(currentYear, currentMonth);
		}
		// Only the starting page seeds thisMonthDates and pageDates and marks today, so both lists
		// exist before any cell is tapped.
		if (position == 500) {
			thisMonthDates = dates;
			pageDates = dates;
			CalendarUtil.markSelectedDay(dates, selectedDay);
		}
		monthGrid.setAdapter(calendarAdapter);
		// The first grid built marks the point where the data has loaded, so the loading dialog is
		// closed here.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Seven columns give one row per week.
		monthGrid.setNumColumns(7);
		monthGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		monthGrid.setGravity(Gravity.CENTER);
		monthGrid
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int pos,
							long id) {
						// Only days where isWork() is true can be changed. A selected day is
						// removed on any tap, but a day is added only if isThisMonth() is true.
						// contains and remove rely on DateInfo.equals.
						selectedDay = thisMonthDates.get(pos).getDate();
						DateInfo selectedDateInfo = pageDates.get(pos);
						if (selectedDateInfo.isWork()) {// 如果当天发车
							if (selectedDates.contains(selectedDateInfo)) {
								selectedDates.remove(selectedDateInfo);
							} else if (selectedDateInfo.isThisMonth()) {
								selectedDates.add(selectedDateInfo);
							}
							calendarAdapter.setHighlightDates(selectedDates);
							calendarAdapter.notifyDataSetChanged();
							// Monthly prices do not depend on the selected days, so only daily
							// mode recomputes the totals.
							if (radioDan.isChecked()) {
								updatePriceSummary();
							}
						} else {
							ToastUtil.show(DzOrderFillActivity.this,
									"今天不发车！");
						}

					}
				});
		return monthGrid;
	}

	/**
	 * Sets the mode to daily and prices the selected days. For example, dsPrice "12" with 2 days
	 * gives a total of "24.0". If the total is at or below the coupon value, the coupon is dropped
	 * and a toast explains why.
	 */
	protected void updatePriceSummary() {
		monthlyMode = "0";
		// With no days selected, the total becomes "0.0", which onClick's check treats as nothing
		// chosen yet.
		if (selectedDates.size() == 0) {
			fanAllPriceText.setText("" + Float.parseFloat(dPrice) * 2);
			fanYouhuiPriceText.setText(dsPrice);
			if (roundTrip.equals("1")) {// 如果需要往返
				orderAllPriceText.setText(""
						+ Float.parseFloat(dsPrice) * selectedDates.size());
			} else {
				orderAllPriceText.setText(""
						+ Float.parseFloat(dPrice) * selectedDates.size());
			}
		} else {
			fanAllPriceText.setText(""
					+ Float.parseFloat(dPrice) * 2 * selectedDates.size());
			fanYouhuiPriceText.setText(""
					+ Float.parseFloat(dsPrice) * selectedDates.size());
			if (roundTrip.equals("1")) {// 如果需要往返
				// A coupon value of "30" against a total of 24.0 fails this check, so
				// discountAmount, discountId and cardId are all reset.
				if (Float.parseFloat(dsPrice) * selectedDates.size() <= Float
						.parseFloat(discountAmount)) {
					ToastUtil.show(
							getApplicationContext(),
							"优惠券金额大于订单金额，暂不可用");
					discountAmount = "0"; discountId = cardId = "empty";
					youhuiText.setText("¥" + discountAmount);
					orderAllPriceText.setText(""
							+ Float.parseFloat(dsPrice) * selectedDates.size());
					youhuiPriceText.setText("- " + discountAmount);
				} else {
					orderAllPriceText.setText(""
							+ Float.parseFloat(dsPrice) * selectedDates.size());
					youhuiText.setText("¥" + discountAmount);
					youhuiPriceText.setText("- " + discountAmount);
				}
			} else {
				if (Float.parseFloat(dPrice) * selectedDates.size() <= Float
						.parseFloat(discountAmount)) {
					ToastUtil.show(
							getApplicationContext(),
							"优惠券金额大于订单金额，暂不可用");
					discountAmount = "0"; discountId = cardId = "empty";
					youhuiText.setText("¥" + discountAmount);
					orderAllPriceText.setText(""
							+ Float.parseFloat(dPrice) * selectedDates.size());
					youhuiPriceText.setText("- " + discountAmount);
				} else {
					orderAllPriceText.setText(""
							+ Float.parseFloat(dPrice) * selectedDates.size());
					youhuiText.setText("¥" + discountAmount);
					youhuiPriceText.setText("- " + discountAmount);
				}
			}
		}
	}

	/**
	 * 订制订单提交
	 */
	private void submit() {
		// Nothing is sent until the purchase-notice checkbox is ticked.
		if (xuzhiCheck.isChecked()) {
			FinalHttp orderSubmitHttp = new FinalHttp();
			AjaxParams orderSubmitParams = new AjaxParams();
			orderSubmitParams.put("meraccount", "123");
			orderSubmitParams.put("method", "GETPAYING");
			orderSubmitParams.put("v", appVersion);
			orderSubmitParams.put("refid", "123");
			orderSubmitParams.put("secretkey", "123");
			orderSubmitParams.put("timestamp", "585624");
			orderSubmitParams.put("username", userId);
			orderSubmitParams.put("telephone", userId);
			orderSubmitParams.put("L_id2", "111");

			orderSubmitParams.put("monthly",
					monthlyMode);
			orderSubmitParams.put("roundtrip", roundTrip);// 往返标志，传“0”不是往返，传“1”是往返
			orderSubmitParams.put("cityID", cityId);
			// Monthly orders send the server's line id and day string. Daily orders send the
			// intent's l_id and the days the user picked.
			if (monthlyMode.equals("1")) {// 定车
				orderSubmitParams.put("L_id1", serverLineId);
				orderSubmitParams.put("daystr", monthlyDaystr);
			} else {// 定日
				// Clearing the buffer keeps a repeated submit from appending days to the previous
				// string.
				daystrBuffer.setLength(0);
				for (int i = 0; i < selectedDates.size(); i++) {
					int selectedDate = selectedDates.get(i).getDate();
					// Days are padded to two digits, so days 3 and 15 give "0315".
					if (selectedDate < 10) {
						String daystr = "0" + selectedDate;
						daystrBuffer.append(daystr);
					} else {
						daystrBuffer.append(selectedDate);
					}
				}
				orderSubmitParams.put("L_id1", lineId);
				orderSubmitParams.put("daystr", daystrBuffer.toString());
			}
			orderSubmitParams.put("ofg", "T");
			orderSubmitParams.put("truename", "0");
			orderSubmitParams.put("IDcard", "0");
			orderSubmitParams.put("vsid1", vsid1);
			orderSubmitParams.put("vsid2", vsid2);
			orderSubmitParams.put("cityshortname", cityId);
			orderSubmitParams.put("discountID", discountId);
			orderSubmitParams.put("cardID", cardId);
			orderSubmitParams.put("it_b_pay", "15");
			orderSubmitParams.put("cardTypeID", "0");
			final String orderUrl = ApiUrls.orderInsertUrl + "?"
					+ orderSubmitParams.toString();
			Log.i("www", orderUrl);
			orderSubmitHttp.get(orderUrl, new AjaxCallBack<Object>() {

				@Override
				public void onStart() {
					// The dialog opened here is closed in both onSuccess and onFailure.
					loadingDialog = new LoadingDialog(
							DzOrderFillActivity.this);
					loadingDialog.show();
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					if (!"".equals(t.toString()) && null != t) {
						String returnValue = EncryptedJson
								.getEncryptedString(t.toString(), "returnvalue");
						// The day count shown on the pay screen is the fixed monthly count or the
						// number of picked days.
						int dayCount = (monthlyMode.equals("1")) ? monthlyDayCount
								: selectedDates.size();
						// "0" means the order was created: the total "zje", order number "ddh" and
						// pay type are passed to PayActivity. Codes 9001, 9005 and 9007 get their
						// own toasts, and any other value gets a generic one.
						if (returnValue.equals("0")) {
							/**
							 * 1.返回正常，跳入支付界面
							 */
							String money = EncryptedJson
									.getEncryptedString(t.toString(), "zje");
							String orderId = EncryptedJson
									.getEncryptedString(t.toString(), "ddh");
							String payType = EncryptedJson
									.getEncryptedString(t.toString(), "paytype");

							Intent intent = new Intent(
									DzOrderFillActivity.this,
									PayActivity.class);
							intent.putExtra("icon", "dz");
							intent.putExtra("orderID", orderId);
							intent.putExtra("price", money);
							intent.putExtra("dzPlace", lineStart +" 至 " + lineEnd);
							intent.putExtra("dzDays", (dayCount + ""));
							intent.putExtra("paytype", payType);
							startActivity(intent);
						} else if (returnValue.equals("9001")) {
							ToastUtil.show(
									getApplicationContext(),
									"您有未付款的订单");
						} else if (returnValue.equals("9005")) {
							ToastUtil.show(getApplicationContext(),
									"剩座不足");
						} else if (returnValue.equals("9007")) {
							ToastUtil.show(getApplicationContext(),
									"返程车次剩座不足");
						} else {
							ToastUtil.show(getApplicationContext(),
									"网络连接超时");
						}
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					ToastUtil.show(getApplicationContext(),
							"订单提交失败");
				}
			});
		} else {
			ToastUtil.show(getApplicationContext(),
					"请阅读并同意《定制公交购票须知》");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 15 matches the request code used for the coupon screen in onClick; 24 is the result code
		// that carries the "youhui" map.
		if (requestCode == 15 && resultCode == 24) {
			@SuppressWarnings("unchecked")
			Map<String, String> map = (Map<String, String>) data
					.getSerializableExtra("youhui");
			if (!map.isEmpty()) {
				String cardType = map.get("cardTypeID");
				discountAmount = map.get("discountParameter");
				String orderPrice = orderAllPriceText.getText().toString();
				float price = Float.parseFloat(orderPrice);
				youhuiPriceText.setVisibility(View.VISIBLE);
				// "0000" is a cash coupon, and its value is shown as a flat deduction. Any other
				// type is a rate: "0.8" is shown as "8.0折", and on a total of 50 the deduction is
				// 50 - 0.8 × 50, shown as "-10.0".
				if (cardType.equals("0000")) {// 现金抵扣券
					@SuppressWarnings("unused")
					float disPrice = Float.parseFloat(discountAmount);
					youhuiText.setText("¥" + discountAmount);
					youhuiPriceText.setText("-" + discountAmount);
					discountId = map.get("discountcardno"); cardId = "empty";
				} else {// 折扣券
					youhuiText
							.setText((Float.parseFloat(discountAmount) * 10)
									+ "折");
					youhuiPriceText
							.setText("-"
									+ String.valueOf(price
											- ((Float.parseFloat(discountAmount)) * price)));
					cardId = map.get("discountcardno"); discountId = "empty";
				}
			}
		}
	}
	/**
	 * Each page is a GridView from createMonthGrid. setPrimaryItem points calendarAdapter at the
	 * visible page's adapter, so highlight updates after a tap reach the grid on screen.
	 */
	private class DatePagerAdapter extends PagerAdapter {

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			currentGrid = (GridView) object;
			calendarAdapter = (CalendarAdapter) currentGrid.getAdapter();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GridView grid = createMonthGrid(position);
			// The page position becomes the grid's view id.
			grid.setId(position);
			container.addView(grid);
			return grid;
		}

		@Override
		public int getCount() {
			return 1000;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_order_fill_tv_send:
			submit();
			break;
		case R.id.dzgj_hbyh:
			String orderPrice = orderAllPriceText.getText().toString();
			// An empty total or one made only of zeros, such as "0" or "0.0", means no days were
			// chosen. Otherwise the current total goes to the coupon screen under request code 15.
			if (orderPrice.isEmpty() || orderPrice.matches("0+(\\.0+)?")) {
				ToastUtil.show(
						getApplicationContext(),
						"请先选择购买的天数");
			} else {
				intent.setClass(this, TicketOrderYouhui.class);
				intent.putExtra("username", userId);
				intent.putExtra("cityID", cityId);
				intent.putExtra("cc", lineCode);
				intent.putExtra("ServiceTypeID", "01");
				intent.putExtra("orderPrice", orderPrice);
				intent.putExtra("type", "dzgj");
				startActivityForResult(intent, 15);
			}
			break;
		case R.id.dz_order_fill_lkxz:
			Intent noticeIntent = new Intent(DzOrderFillActivity.this,
					AllXzActivity.class);
			noticeIntent.putExtra("icon", 2);
			startActivity(noticeIntent);
			break;
		default:
			break;
		}
	}
}
