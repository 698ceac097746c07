/*
 * Lets the user pick a departure station, an arrival station and a travel date for an intercity
 * trip. It then either opens the shared-ride line screen or checks ticket availability before
 * opening the charter screen. Click handlers start FinalHttp GET requests whose callbacks parse
 * the EncryptedJson "Table" or "Table1" rows and post numbered messages to a Handler, which shows
 * station dialogs, toasts or the next activity. State shared across these steps lives in fields:
 * the two station lists, the chosen station codes, the last selected grid positions and the city
 * passed in by the caller. An advert carousel for that city is requested once in onCreate and
 * bound when message 6 arrives.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.adapter.NewsImageAdapter;
import com.example.adapter.TimeAdapter2;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtil;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.imageview.ViewFlow;
import com.example.model.TimeModel;
import com.example.model.VenueDetailPagerModel;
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

public class CjkcActivity extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.cjkc_start)
	private LinearLayout startLayout;
	@ViewInject(id = R.id.cjkc_end)
	private LinearLayout endLayout;
	@ViewInject(id = R.id.cjkc_date)
	private LinearLayout dateLayout;

	@ViewInject(id = R.id.cjkc_text_start)
	private TextView startText;
	@ViewInject(id = R.id.cjkc_text_end)
	private TextView endText;
	@ViewInject(id = R.id.cjkc_text_date)
	private TextView dateText;

	@ViewInject(id = R.id.cjkc_check_pin)
	private TextView pinCheck;
	@ViewInject(id = R.id.cjkc_check_bao)
	private TextView baoCheck;

	@ViewInject(id = R.id.head_text)
	private TextView headTitle;
	@ViewInject(id = R.id.head_back)
	private TextView headBack;

	/**
	 * Created in each request's onStart and dismissed and nulled in onSuccess or onFailure, so
	 * only the latest request's dialog is tracked.
	 */
	private LoadingDialog loadingDialog;
	private Handler handler;
	/**
	 * Holds the latest station dialog; onClick dismisses it before reloading a list, and the grid
	 * click handler dismisses it after a pick.
	 */
	private Dialog timeDialog;
	/**
	 * Rebuilt for whichever list the last dialog showed, so it may be bound to either departure or
	 * arrival rows.
	 */
	private TimeAdapter2 stationAdapter;

	/**
	 * Filled only by appending response rows; onClick clears each list before reloading it so
	 * repeated taps do not duplicate stations.
	 */
	private ArrayList<TimeModel> departureList = new ArrayList<TimeModel>();
	private ArrayList<TimeModel> arrivalList = new ArrayList<TimeModel>();

	private String startCity;
	private String endCity;
	private String date;
	private String startStationCode;
	private String endStationCode;
	/**
	 * Read from PreferenceHelper on each pin or bao click; "0", also the default when unset, opens
	 * login, "1" proceeds, and any other value does nothing.
	 */
	private String loginState;
	/*记录上次选中的位置*/
	private int selectedIndex = 0;
	/*到达站上次选中的位置*/
	private int arrivalIndex = 0;
	/********************轮播城市广告***********************/
	private ViewFlow viewFlow;
	/**
	 * Comes from the launching intent and is sent as cityID, cityshortname or cityId in every
	 * request and passed on to the next screens.
	 */
	private String city;
	//验证
	private String appVersion = "";
	private ArrayList<VenueDetailPagerModel> venueList = new ArrayList<VenueDetailPagerModel>();
	private NewsImageAdapter venueAdapter;
	/********************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.cjkc_activity);
		// initViews() must run before loadVenueDetails(), because it sets city and appVersion, which the
		// advert request sends as cityID and v.
		initViews();
		loadVenueDetails();
		// Message codes: 1 and 2 open the departure or arrival dialog after loading, 3 reports a
		// station load failure, 4 and 5 are the ticket query outcome, 6 binds the adverts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 出发站
					showStationDialog(1);
					break;
				case 2:// 到达站
					showStationDialog(2);
					break;
				case 3:
					ToastUtil.show(CjkcActivity.this, "加载失败");
					break;
				case 4://有票
					// Opens the charter results with the station names, codes and date; "Z" is the
					// same flag queryTickets sent as Xfg.
					Intent intent = new Intent(CjkcActivity.this, CjkcZhenCheActivity.class);
					intent.putExtra("start", startCity);
					intent.putExtra("end", endCity);
					intent.putExtra("city", city);
					intent.putExtra("qdzbm", startStationCode);
					intent.putExtra("zdzbm", endStationCode);
					intent.putExtra("date", date);
					intent.putExtra("xFg", "Z");
					startActivity(intent);
					break;
				case 5://没票
					ToastUtil.show(CjkcActivity.this, "该线路暂不提供包车服务");
					break;
				case 6:
					// An empty list, which loadVenueDetails leaves when no rows came back, unbinds
					// the carousel instead of starting its timer.
					if (!venueList.isEmpty()) {
						venueAdapter = new NewsImageAdapter(
								CjkcActivity.this, venueList);
						viewFlow.setAdapter(venueAdapter);
						int size = venueList.size();
						/** set the sidebuffer */
						viewFlow.setSideBuffer(size);
						viewFlow.setTimeSpan(4500);

						/** set the seletion */
						viewFlow.setSelection(0);
						/** set the timer */
						viewFlow.startAutoFlowTimer();
					} else {
						viewFlow.setAdapter(null);
					}
					break;
				default:
					break;
				}
			}
		};

	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// getStringExtra returns null when the caller sends no "city" extra.
		city = super.getIntent().getStringExtra("city");
		viewFlow = (ViewFlow) this.findViewById(R.id.cj_venue_detail_viewflow);
		viewFlow.setFocusable(true);
		viewFlow.setFocusableInTouchMode(true);
		viewFlow.requestFocus();
		//验证加密
		appVersion = AppUtils.getAppVersion(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		pinCheck.setOnClickListener(this);
		baoCheck.setOnClickListener(this);
		headTitle.setText("城际约租");
		headBack.setOnClickListener(this);
	}
	 /******************请求城市查询广告业务***************/
	private void loadVenueDetails() {
		// The query string is appended to the advertisement URL, so every value travels in the GET
		// URL.
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", city);
		new FinalHttp().get(ApiUrls.advertisementUrl+"?"+params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// A null or empty body returns without posting message 6, leaving the carousel as
				// it was.
				if (t == null || "".equals(t.toString())) {
					return;
				}
				List<JSONObject> JSONObjects = EncryptedJson.getEncryptedObjects(t.toString(), "Table");
				if (JSONObjects.isEmpty()) {
					venueList.clear();
				} else {
					String pic, url, title, time;
					for (int index = 0; index < JSONObjects.size(); index++) {
						VenueDetailPagerModel item = new VenueDetailPagerModel();
						JSONObject jObj = JSONObjects.get(index);

						// A row lacking any of the four keys throws JSONException and is skipped,
						// so venueList holds only complete adverts.
						try {
							pic = jObj.getString("adpic");
							url = jObj.getString("adjumpurl");
							time = jObj.getString("CreateTime");
							title = jObj.getString("adcomments");
							item.setTime(time);
							item.setTitle(title);
							item.setUrl(url);
							item.setPic(pic);
							venueList.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
				// Posted on both paths; with no rows venueList was cleared, so the handler unbinds
				// the carousel.
				handler.sendEmptyMessage(6);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Failure only defers to the base callback; no message is posted and no toast is
				// shown.
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	/**
	 * 加载出发站
	 */
	private void loadDepartureStations() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// The departure list is requested for the city alone.
		params.put("cityshortname", city);
		finalHttp.get(ApiUrls.startCityUrl+"?"+params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				super.onStart();
				// The loading dialog shown here is dismissed and nulled by whichever outcome
				// callback runs.
				loadingDialog = LoadingDialog.createDialog(CjkcActivity.this);
				loadingDialog.show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onSuccess(Object t) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// 加载结果的状态码
					EncryptedJson.getEncryptedString(t.toString(), "Code");
				// 加载结果的json
					List<JSONObject> JSONObjects = EncryptedJson
							.getEncryptedObjects(t.toString(), "Table");
					// Each row becomes a TimeModel of the trimmed code "qdzbm" and name "qdzmc";
					// rows missing either key are logged and skipped, and the click handler reads
					// them back through getL_id and getDeptime.
					for (int index = 0; index < JSONObjects.size(); index++) {
						JSONObject jObj = JSONObjects.get(index);
						try {
							TimeModel item = new TimeModel(jObj.getString(
									"qdzbm").trim(), jObj.getString("qdzmc")
									.trim());
							departureList.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				// Sent even when no rows were parsed; showStationDialog then reports the city as
				// unserved instead of opening an empty grid.
				handler.sendEmptyMessage(1);
			}
		});
	}

	/**
	 * 加载到达站
	 */
	private void loadArrivalStations() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// Arrival stations are requested for the chosen departure code, so they change whenever a
		// new departure is picked.
		params.put("qdzbm", startStationCode);
		params.put("cityshortname", city);
		finalHttp.get(ApiUrls.endCityUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = LoadingDialog.createDialog(CjkcActivity.this);
				loadingDialog.show();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				handler.sendEmptyMessage(3);
			}

			@Override
			public void onSuccess(Object t) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
					// 加载结果的json
					List<JSONObject> JSONObjects = EncryptedJson
							.getEncryptedObjects(t.toString(), "Table");
					for (int index = 0; index < JSONObjects.size(); index++) {
						JSONObject jObj = JSONObjects.get(index);
						try {
							// Parsed like departures but with the keys "zdzbm" and "zdzmc".
							TimeModel item = new TimeModel(jObj.getString(
									"zdzbm").trim(), jObj.getString("zdzmc")
									.trim());
							arrivalList.add(item);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * 显示相应的火车站的对话框
	 * @param type=1:出发站;type=2:到达站
	 */
	private void showStationDialog(final int type) {
		// A fresh layout and Dialog are built on every call, so the grid shows the list as it was
		// just loaded.
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(R.layout.dialog_time_choose, null);
		MyGridView chooseGrid = (MyGridView) contentView
				.findViewById(R.id.dialog_time_choose_grid);
		//判断是否显示出发站对话框
		if (type == 1) {
			//判断是否加载出发站成功
			if(departureList.isEmpty()){
				ToastUtil.show(this, "当前城市暂未接入服务");
			}else{
				// The saved position is passed so the adapter can mark the previously chosen
				// departure.
				stationAdapter = new TimeAdapter2(
						this, departureList,selectedIndex);
				chooseGrid.setAdapter(stationAdapter);
				timeDialog = new Dialog(this,R.style.mydialogstyle);
				timeDialog.setContentView(contentView);
				timeDialog.setCanceledOnTouchOutside(true);
				timeDialog.show();
			}
			
		}
		//判断是否显示到达站对话框
		else if (type == 2) {
			//判断是否加载到达站成功
			if(arrivalList.isEmpty()){
				ToastUtil.show(this, "当前城市暂未接入服务");
			}else{
				stationAdapter = new TimeAdapter2(
						this, arrivalList,arrivalIndex);
				chooseGrid.setAdapter(stationAdapter);
				timeDialog = new Dialog(this,R.style.mydialogstyle);
				timeDialog.setContentView(contentView);
				timeDialog.setCanceledOnTouchOutside(true);
				timeDialog.show();
			}
		}
		// The listener is attached even when the list was empty and no dialog was shown; the grid
		// is then never displayed, so it cannot fire.
		chooseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//重置上一次选中的项
				stationAdapter.setSelected(selectedIndex);
				
				// Stores the tapped position in the index for this dialog type, so the next dialog
				// of that type opens with it marked.
				if (1 == type) selectedIndex = position; else arrivalIndex = position;//确定当前被选中
				stationAdapter.notifyDataSetChanged();
				
				// Reads the row from the grid's own adapter, so it matches the list shown in this
				// dialog.
				TimeModel mTimeModel = (TimeModel) parent.getAdapter()
						.getItem(position);
				//判断是否为出发站
				if (1 == type) {
					startText.setText(mTimeModel.getDeptime());
					startStationCode = mTimeModel.getL_id();

					//重选出发站后清空到达站和出行日期
					endText.setText("");
					// Arrival stations are reloaded for the new departure code, so an old arrival
					// position would point at an unrelated row.
					arrivalIndex = 0;
					dateText.setText("");
				}
				//判断是否为到达站
				else if (2 == type) {
					endText.setText(mTimeModel.getDeptime());
					endStationCode = mTimeModel.getL_id();
				}
				// Dismisses only if the dialog is still open.
				if (timeDialog.isShowing()) {
					timeDialog.dismiss();
				}
			}
		});
	}

	/**
	 *  获取用户输入的查询信息
	 */
	private void readInputs() {
		//出发站
		startCity = startText.getText().toString().trim();
		//到达站
		endCity = endText.getText().toString().trim();
		//出发日期
		date = dateText.getText().toString().trim();
	}

	/**
	 * 查询是否有票
	 * 
	 */
	private void queryTickets() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("timestamp", "585624");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// Both codes come from the latest picks in the station dialogs, not from the text fields
		// that readInputs checks.
		params.put("qdzbm", startStationCode);
		params.put("zdzbm", endStationCode);
		params.put("Xfg", "Z");
		
		// The date text shown in dateText is converted by AppUtils.formatDate before being sent as
		// rq.
		params.put("rq", AppUtils.formatDate(date));
		params.put("cityshortname", city);
		finalHttp.get(ApiUrls.ccjhSelectPj2Url+"?"+params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				if(loadingDialog != null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				// A failed request produces the same "no charter service" toast as an empty
				// answer.
				handler.sendEmptyMessage(5);
			}

			@Override
			public void onStart() {
				super.onStart();
				loadingDialog = LoadingDialog.createDialog(CjkcActivity.this);
				loadingDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				if(loadingDialog != null){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				List<JSONObject> JSONObjects = EncryptedJson
						.getEncryptedObjects(t.toString(), "Table1");
				// Any row in "Table1" counts as availability: message 4 opens the charter screen,
				// while an empty table gives message 5.
				if(!JSONObjects.isEmpty()){
					handler.sendEmptyMessage(4);
				}else{
					handler.sendEmptyMessage(5);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Refreshes startCity, endCity and date from the text fields before any branch tests them.
		readInputs();

		switch (v.getId()) {
		case R.id.cjkc_start:
			if(timeDialog != null && timeDialog.isShowing()){
				timeDialog.dismiss();
			}
			// Clearing before the reload matters because loadDepartureStations only appends rows.
			if(!departureList.isEmpty()){
				departureList.clear();
				stationAdapter.notifyDataSetChanged();
			}
			// When NetworkUtil reports no network, the list stays cleared and no dialog opens.
			if (!NetworkUtil.isUnavailable()) {
				// 加载出发站
				loadDepartureStations();
			}
			break;
			
		case R.id.cjkc_end:
			if(timeDialog != null && timeDialog.isShowing()){
				timeDialog.dismiss();
			}
			// Only the departure text is checked here; the arrival request then uses
			// startStationCode from the last departure pick.
			if(startCity.equals("")){
				ToastUtil.show(CjkcActivity.this, "请选择出发城市");
			}else{
				if(!arrivalList.isEmpty()){
					arrivalList.clear();
					stationAdapter.notifyDataSetChanged();
				}
				if (!NetworkUtil.isUnavailable()) {
					// 加载到达站
					loadArrivalStations();
				}
			}

			break;
		case R.id.cjkc_date:
			if(startCity.equals("")){
				ToastUtil.show(CjkcActivity.this, "请选择出发城市");
			}else if(endCity.equals("")){
				ToastUtil.show(this, "请选择到达城市");
			}else{
				// Request code 10 ties the calendar's answer to onActivityResult; the calendar
				// receives the city and both station codes.
				Intent intent = new Intent(this, CalendarActivity.class);
				intent.putExtra("cityId", city);
				intent.putExtra("qdzbm", startStationCode);
				intent.putExtra("zdzbm", endStationCode);
				intent.putExtra("icon", "cjyz");
				startActivityForResult(intent, 10);
			}

			break;
		case R.id.cjkc_check_pin:
			readInputs();
			// All three text fields must be non-empty before the login state is read.
			if (startCity.equals("") || endCity.equals("") || date.equals("")) {
				ToastUtil.show(this, "请完善查询信息");
			} else {				
				loginState = new PreferenceHelper(getApplicationContext())
						.getString(PreferenceHelper.loginStateKey, "0");
				if (loginState.equals("0")) {
					startActivity(new Intent(this, LoginActivity.class));
				} else if (loginState.equals("1")) {
					Intent intent = new Intent(this, CjkcPinLineActivity.class);
					intent.putExtra("start", startCity);
					intent.putExtra("end", endCity);
					intent.putExtra("city", city);
					intent.putExtra("qdzbm", startStationCode);
					intent.putExtra("zdzbm", endStationCode);
					intent.putExtra("date", date);
					// "P" marks the shared-ride query, while the charter path uses "Z".
					intent.putExtra("xFg", "P");
					startActivity(intent);
				}
			}
			break;
		case R.id.cjkc_check_bao:
			readInputs();
			if (startCity.equals("") || endCity.equals("") || date.equals("")) {
				ToastUtil.show(this, "请完善查询信息");
			} else {
				loginState = new PreferenceHelper(getApplicationContext())
						.getString(PreferenceHelper.loginStateKey, "0");
				if (loginState.equals("0")) {
					startActivity(new Intent(this, LoginActivity.class));
				} else if (loginState.equals("1")) {
					// The charter path checks availability first; its next screen opens only from
					// message 4.
					queryTickets();
				}
			}
			break;
		case R.id.head_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 20 carries the chosen date in "cxrq" and result 30 carries a message in "msg" to
		// show; any other result for request 10 is ignored.
		if (requestCode == 10 && resultCode == 20) {
			String cxrq = data.getStringExtra("cxrq");
			dateText.setText(cxrq);
		}
		
		if (requestCode == 10 && resultCode == 30) {
			ToastUtil.show(CjkcActivity.this, data.getStringExtra("msg"));
		}
	}
}
