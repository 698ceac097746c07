/*
 * Lets the user pick a departure time, a start stop and an end stop for one bus line, then hands
 * the choice to the order form. onCreate reads the line id, city and user id, shows a loading
 * dialog and requests the line detail. The success callback fills the start stop, end stop and
 * time lists, plus price and term lists that run parallel to the times, then posts message 1 so
 * the handler can bind both stop lists. The time grid, the time dialog and the stop lists all
 * write to the same selection fields, and the confirm button reads those fields to build the
 * Intent.
 */
package com.example.newjowinway;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.PlaceAdapter;
import com.example.adapter.TimeAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PlaceModel;
import com.example.model.TimeModel;
import com.example.widgets.LoadingDialog;
import com.example.widgets.MyGridView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 校车、定制车：时间和场所选择界面（起点、终点站）
 */
public class XcDzTimeAndPlaceActivity extends FinalActivity implements
		View.OnClickListener {
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView titleView;

	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView backView;

	@ViewInject(id = R.id.dz_t_p_gv_time, click = "btnClick")
	MyGridView timeGrid;// 显示发车时间的自定义网格视图

	@ViewInject(id = R.id.dz_t_p_lv_start, click = "btnClick")
	ListView startListView;// 显示起始站点列表的列表视图

	@ViewInject(id = R.id.dz_t_p_lv_end, click = "btnClick")
	ListView endListView;// 显示终点站点列表的列表视图

	@ViewInject(id = R.id.dz_t_p_tv_sure, click = "btnClick")
	TextView sureButton;// 提交按钮

	/**
	 * The value "mineWddd" means the caller passes the city in the Intent; any other value makes
	 * initViews read the city from preferences.
	 */
	private String city, callerType;// callerType：启动者类型；city：所在城市
	private TimeAdapter timeAdapter, dialogTimeAdapter;
	private LoadingDialog loadingDialog;// 自定义的加载对话框
	private Handler handler;
	private PlaceAdapter startPlaceAdapter, endPlaceAdapter;
	private ArrayList<PlaceModel> startPlaces = new ArrayList<PlaceModel>();// 起始站点
	private ArrayList<TimeModel> times = new ArrayList<TimeModel>();// 发车时间
	private ArrayList<PlaceModel> endPlaces = new ArrayList<PlaceModel>();// 终点站点
	/**
	 * Holds the L_id of the chosen departure, not the line id from the Intent; onClick matches it
	 * against times to find the fare.
	 */
	private String selectedLineId = "";// 用户选择的线路编号
	private String startPlace = "", endPlace = "";// 起始站点，终点站点
	private String selectedTime = "";// 用户选择的发车时间
	private String startSiteId = "", endSiteId = "";// 起点站编号，终点站编号
	private String lineId;// 线路编号
	private String schoolName;// 学校名称
	private String schoolId;// 学校编号
	private String appVersion = "";// 应用版本号
	private float price;// 价格，需要传递到下一个活动界面(DzSchoolBusOrderFillActivity)
	private String sTerm;// 接口返回的s_term，需要传递到下一个活动界面(DzSchoolBusOrderFillActivity)
	/**
	 * Filled in the same loop as times, so index i of prices, terms and times always describes the
	 * same departure.
	 */
	private ArrayList<Float> prices = new ArrayList<Float>();// 各班次的价格
	private ArrayList<String> terms = new ArrayList<String>();// 各班次的s_term
	private String userId;// 用户编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏系统顶部的标题栏
		this.setContentView(R.layout.dz_time_place);
		// Must run before loadData, which reads the lineId, appVersion, userId and city set here.
		initViews();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The success callback posts this once for each parsed time entry; every run
				// rebuilds both stop adapters from times.get(0), so the stop lists start out
				// formatted with the first departure.
				if (msg.what == 1) {// 发车时间加载完成后，初始化起点和终点站点列表
					selectedLineId = times.get(0).getL_id();
					startPlaceAdapter = new PlaceAdapter(
							XcDzTimeAndPlaceActivity.this, startPlaces, times
									.get(0).getDeptime());
					startListView.setAdapter(startPlaceAdapter);
					AppUtils.setListViewHeight(startListView,
							XcDzTimeAndPlaceActivity.this);
					endPlaceAdapter = new PlaceAdapter(
							XcDzTimeAndPlaceActivity.this, endPlaces, times
									.get(0).getDeptime());
					endListView.setAdapter(endPlaceAdapter);
					AppUtils.setListViewHeight(endListView,
							XcDzTimeAndPlaceActivity.this);// 设置ListView高度
					// onSuccess may already have dismissed and cleared the dialog, so it is
					// checked for null first.
					if (null != loadingDialog) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
				}
			}
		};
		loadData();
		// The time listeners call startPlaceAdapter and endPlaceAdapter, which only exist after
		// handler message 1 has run.
		initListeners();// 初始化事件监听器
	}

	private void initListeners() {
		timeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The highlight moves even for position 3, before the dialog opens.
				timeAdapter.setSelectedPosition(position);
				timeAdapter.notifyDataSetChanged();
				// Cells 0 to 2 select a time directly; for example, tapping position 1 takes L_id
				// and Deptime from the second entry of times.
				if (position == 3)// 第四个控件作为展开按钮，用于选择所有时间
					showTimeDialog();
				else {
					TimeModel model = (TimeModel) parent.getAdapter().getItem(
							position);
					selectedLineId = model.getL_id();
					selectedTime = model.getDeptime();
					// Passes the chosen departure time to both stop adapters and redraws them so
					// every row reflects the same time.
					startPlaceAdapter.setTimeFormat(model.getDeptime());
					startPlaceAdapter.notifyDataSetChanged();
					endPlaceAdapter.setTimeFormat(model.getDeptime());
					endPlaceAdapter.notifyDataSetChanged();
				}
			}
		});
		// Overwrites the first-stop defaults that onSuccess set, so confirm sends whichever row
		// was tapped last.
		startListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startPlaceAdapter.setSelectedIndex(position);
				startPlaceAdapter.notifyDataSetChanged();
				PlaceModel model = (PlaceModel) parent.getAdapter().getItem(
						position);
				startPlace = model.getPlace();
				startSiteId = model.getSite_id();
			}
		});
		// 终点站点列表的item被单击后，记录站点名称和编号
		endListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				endPlaceAdapter.setSelectedIndex(position);
				endPlaceAdapter.notifyDataSetChanged();
				PlaceModel model = (PlaceModel) parent.getAdapter().getItem(
						position);
				endPlace = model.getPlace();
				endSiteId = model.getSite_id();
			}
		});
	}

	/**
	 * 初始化整个界面视图
	 */
	private void initViews() {
		titleView.setText("校车查询结果");
		appVersion = AppUtils.getAppVersion(this);
		callerType = this.getIntent().getStringExtra("icon");
		// callerType must be present in the Intent; when the "city" preference is unset, city
		// becomes the empty string.
		if (callerType.equals("mineWddd"))
			city = this.getIntent().getStringExtra("city");
		else {
			PreferenceHelper sp = new PreferenceHelper(this);
			city = sp.getString("city", "");
		}
		backView.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		// Whichever of onFailure, onSuccess or the handler runs first dismisses the dialog and
		// sets the field to null.
		loadingDialog = LoadingDialog.create(this);// 显示加载对话框
		loadingDialog.show();
		// lineId must be present, because loadData calls trim on it.
		lineId = this.getIntent().getStringExtra("id");// 线路编号
		schoolName = this.getIntent().getStringExtra("school_name");
		schoolId = this.getIntent().getStringExtra("school_id");
		PreferenceHelper sp = new PreferenceHelper(getApplicationContext());
		userId = sp.getString("userid", "");
	}

	/**
	 * 通过线路编号、应用版本号、用户编号和城市，获取该条线路的基本信息
	 */
	private void loadData() {
		// The parameters are serialized into the query string of a GET request.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");// 商户账号
		params.put("method", "123");// 方法名称
		params.put("v", appVersion);// 版本号
		params.put("refid", "123");// 交易号
		params.put("secretkey", "123");// 数据密钥
		params.put("lineid", lineId.trim());
		params.put("username", userId);
		params.put("cityID", city);
		String url = ApiUrls.altLineDetailYktUrl + "?" + params.toString();
		FinalHttp finalHttp = new FinalHttp();// 实例化finalHttp对象，用于异步访问网络
		finalHttp.get(url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}

			@Override
			public void onSuccess(Object t) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// A null or empty body skips all parsing and leaves every list empty.
				if (t != null && !"".equals(t.toString())) {
					// 以下解析的数据分别为起点站，终点站，发车时间
					List<JSONObject> jStartPlaceLists = EncryptedJson
							.getEncryptedObjects(t.toString(), "station");
					// A missing field throws JSONException, which leaves the later fields of that
					// model unset; the model is still added.
					if (!jStartPlaceLists.isEmpty()) {
						for (int i = 0; i < jStartPlaceLists.size(); i++) {
							PlaceModel model = new PlaceModel();
							try {
								JSONObject obj = jStartPlaceLists.get(i);
								model.setPlace(obj.getString("site_name"));
								model.setRuntime(obj.getString("runtime"));
								model.setLatitude(obj.getString("latitude"));
								model.setLongitude(obj.getString("longitude"));
								model.setSite_id(obj.getString("site_id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							startPlaces.add(model);
						}
						// Defaults to the first start stop, so confirm works without a tap on the
						// list.
						startPlace = startPlaces.get(0).getPlace();
						startSiteId = startPlaces.get(0).getSite_id();
					}
					// End stops come from the "school" key; unlike start stops, their values are
					// trimmed and any Exception is caught.
					List<JSONObject> jEndPlaceLists = EncryptedJson
							.getEncryptedObjects(t.toString(), "school");
					if (!jEndPlaceLists.isEmpty()) {
						for (int i = 0; i < jEndPlaceLists.size(); i++) {
							PlaceModel model = new PlaceModel();
							try {
								JSONObject obj = jEndPlaceLists.get(i);
								model.setPlace(obj.get("site_name").toString()
										.trim());
								model.setRuntime(obj.get("runtime").toString()
										.trim());
								model.setLatitude(obj.get("latitude").toString()
										.trim());
								model.setLongitude(obj.get("longitude")
										.toString().trim());
								model.setSite_id(obj.get("site_id").toString()
										.trim());
							} catch (Exception e) {
								e.printStackTrace();
							}
							endPlaces.add(model);
						}
						endPlace = endPlaces.get(0).getPlace();
						endSiteId = endPlaces.get(0).getSite_id();
					}
					List<JSONObject> jTimeLists = EncryptedJson
							.getEncryptedObjects(t.toString(), "deptime");
					// With no departures the toast appears and message 1 is never posted, so
					// neither stop list gets an adapter.
					if (jTimeLists.isEmpty()) {
						ToastUtil
								.showToast(XcDzTimeAndPlaceActivity.this, "对不起，你选择的线路未排班次！");
					} else {
						for (int i = 0; i < jTimeLists.size(); i++) {
							TimeModel model = new TimeModel();
							try {
								JSONObject obj = jTimeLists.get(i);
								model.setL_id(obj.getString("L_id"));
								model.setDeptime(obj.getString("Deptime")
										.trim());
								// price and sTerm are kept per entry below; the selected time's
								// are passed on.
								price = Float
										.parseFloat(obj.getString("price"));
								sTerm = obj.getString("s_term");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If L_id, Deptime, price or s_term is missing, the price and term
							// assignments are skipped and the previous entry's values are added
							// again; for example, prices 10, missing, 15 give [10, 10, 15]. If the
							// first entry fails, the values are 0 and null.
							times.add(model);
							prices.add(price);
							terms.add(sTerm);
							// Reset on every pass but always to the first entry, so the default
							// stays the earliest listed time.
							selectedTime = times.get(0).getDeptime();// 默认情况下选择的时间是第一个时间段
							// Recreated on each pass; the last one wraps the complete times list.
							timeAdapter = new TimeAdapter(
									XcDzTimeAndPlaceActivity.this, times);
							timeGrid.setAdapter(timeAdapter);
							handler.sendEmptyMessage(1);
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化时间选择框的网格及其点击事件
	 */
	private void showTimeDialog() {
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_time_choose, null);
		MyGridView gridView = (MyGridView) dialogView
				.findViewById(R.id.dialog_time_choose_grid);
		// A separate adapter over the same times list, so a pick in the dialog does not move the
		// grid's highlight.
		dialogTimeAdapter = new TimeAdapter(this, times);
		dialogTimeAdapter.setDisplayMode(1);
		gridView.setAdapter(dialogTimeAdapter);
		// A new dialog is built on every call to showTimeDialog and closed after one pick.
		final Dialog dialog = new Dialog(this, R.style.mydialogstyle);
		dialog.setContentView(dialogView);
		dialog.show();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dialogTimeAdapter.setSelectedPosition(position);
				dialogTimeAdapter.notifyDataSetChanged();
				TimeModel model = (TimeModel) parent.getAdapter().getItem(
						position);
				// Applies the same updates as a grid tap, then closes the dialog.
				selectedLineId = model.getL_id();
				selectedTime = model.getDeptime();
				startPlaceAdapter.setTimeFormat(model.getDeptime());
				startPlaceAdapter.notifyDataSetChanged();
				endPlaceAdapter.setTimeFormat(model.getDeptime());
				endPlaceAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_t_p_tv_sure:
			// An empty stop or time shows the same message as a line with no departures.
			if (startPlace.equals("") || endPlace.equals("")
					|| selectedTime.equals(""))
				ToastUtil.showToast(XcDzTimeAndPlaceActivity.this, "对不起，你选择的线路未排班次！");
			else {
				intent.setClass(this, DzSchoolBusOrderFillActivity.class);
				// Finds the fare and term of the chosen departure by L_id; when several entries
				// share an L_id the last one wins, and with no match the values from the last
				// parsed entry remain.
				for (int i = 0; i < times.size(); i++)// 所选班次的价格和学期
					if (selectedLineId.equals(times.get(i).getL_id())) {
						price = prices.get(i);
						sTerm = terms.get(i);
					}
				intent.putExtra("selStart", startPlace);
				intent.putExtra("selEnd", endPlace);
				intent.putExtra("selTime", selectedTime);
				intent.putExtra("price", price);
				intent.putExtra("L_id", selectedLineId);
				intent.putExtra("vsid", startSiteId);
				intent.putExtra("vsid2", endSiteId);
				intent.putExtra("school_id", schoolId);
				// The term is sent under the key "s_item".
				intent.putExtra("s_item", sTerm);
				intent.putExtra("lineid", lineId);
				intent.putExtra("city", city);
				startActivity(intent);
			}
			break;
		}
	}
}
