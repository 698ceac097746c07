/*
 * Loads one line's departure times and its boarding and alighting stations, then lets the user
 * pick a time and two stations before opening the order form. loadData fills three lists from one
 * response, sets the time grid, and posts message 1 so the handler can build both station lists
 * using the first departure time. Later taps update selectedLineId, startSiteId/endSiteId and
 * startIndex/endIndex. The confirm button reads these fields, so the first time and the first
 * stations are the defaults.
 */
package com.example.newjowinway;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * 定制公交，快速定制选择时间和地点的页面
 */
public class DzTimeAndPlaceActivity extends FinalActivity implements OnClickListener{
	
	/**
	 * afinal binds these fields from their ids. The back and confirm clicks are registered in
	 * initData and item taps in setListeners.
	 */
	@ViewInject(id = R.id.head_back, click = "btnClick")
	TextView back_bt;
	@ViewInject(id = R.id.head_text, click = "btnClick")
	TextView mTitle;
	@ViewInject(id = R.id.dz_t_p_gv_time, click = "btnClick")
	MyGridView mTimeGrid;
	@ViewInject(id = R.id.dz_t_p_lv_start, click = "btnClick")
	ListView mStartList;
	@ViewInject(id = R.id.dz_t_p_lv_end, click = "btnClick")
	ListView mEndList;
	@ViewInject(id = R.id.dz_t_p_tv_sure, click = "btnClick")
	TextView mSure;
	
	private TimeAdapter mTimeAdapter;   //用于时间gv的adapter
	private TimeAdapter mdialogTimeAdapter;   //用于对话框中时间的gv
	private PlaceAdapter mStartPlaceAdapter;   //起点站的lv
	private PlaceAdapter mEndPlaceAdapter;     //终点站的lv
	private ArrayList<TimeModel> mTimeList = new ArrayList<TimeModel>();   //gv的时间list
	private ArrayList<PlaceModel> mStartPlaceList = new ArrayList<PlaceModel>();   //起点数据 list
	private ArrayList<PlaceModel> mEndPlaceList = new ArrayList<PlaceModel>();   //终点数据 list
	private LoadingDialog loadingDialog;

	/**
	 * This holds the L_id of the chosen departure. The handler sets it to the first time's L_id
	 * once the data arrives.
	 */
	private String selectedLineId="";	   //时间选择对应的线路ID
	private String startSiteId;   //对应数据的起点站ID
	private String endSiteId;    //对应数据的终点站id 
	/**
	 * Both indexes default to 0, which matches the first-station defaults loadData gives the site
	 * ids. onClick uses them to look up the station names.
	 */
	private int startIndex, endIndex;	// 选中的起点、终点
	private String cityId;
	/**
	 * The handler is created on the main thread before loadData runs, so the response callback can
	 * post message 1 to it.
	 */
	private Handler handler;  //处理UI的handler 
	private String source; 
	private String appVersion="";

	private String type ;
	private String lineId ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dz_time_place);
		initData();
		// Message 1 is only sent after all three lists are filled. Both station adapters start
		// with the first departure time.
		handler = new Handler(){  //当两个list数据返回时，一起更新UI
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 1){
					// mTimeList is non-empty here because loadData only sends the message when the
					// deptime array had entries.
					selectedLineId = mTimeList.get(0).getL_id();
					mStartPlaceAdapter = new PlaceAdapter(DzTimeAndPlaceActivity.this, mStartPlaceList, mTimeList.get(0).getDeptime());
					mStartList.setAdapter(mStartPlaceAdapter);
					//动态设置起点listview的高度
					AppUtils.setListViewHeight(mStartList,DzTimeAndPlaceActivity.this);
					
					mEndPlaceAdapter = new PlaceAdapter(DzTimeAndPlaceActivity.this, mEndPlaceList,mTimeList.get(0).getDeptime());
					mEndList.setAdapter(mEndPlaceAdapter);
					//动态设置终点listview的高度
					AppUtils.setListViewHeight(mEndList,DzTimeAndPlaceActivity.this);
					if(loadingDialog!=null){
						loadingDialog.dismiss();
						loadingDialog=null;
					}
				}
			}
		};
		setListeners();
		loadData();
	}
	
	private void initData(){
		mTitle.setText("查询结果");
		appVersion =AppUtils.getVersion(this);
		source =getIntent().getStringExtra("icon");
		// When the screen is opened with the "mineWddd" icon, the city comes from the intent.
		// Otherwise it comes from the "city" preference.
		if (source.equals("mineWddd")) {
			cityId =getIntent().getStringExtra("city");
		}else {
			PreferenceHelper prefs = new PreferenceHelper(this);
			cityId =prefs.getString("city", "");
		}
		back_bt.setOnClickListener(this);
		mSure.setOnClickListener(this);
		// The loading dialog stays up until onSuccess, onFailure or the handler dismisses it, and
		// each of these nulls it.
		loadingDialog =LoadingDialog.createDialog(this);
		loadingDialog.show();
		
		// type decides whether confirm fills the order extras. lineId is sent as the lineid query
		// parameter.
		type = getIntent().getStringExtra("dz");
		lineId = getIntent().getStringExtra("id");
	}
	
	private void setListeners(){
		mTimeGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {		
				mTimeAdapter.setSelectedPosition(position);
				mTimeAdapter.notifyDataSetChanged();
				// The fourth cell opens a dialog with every time, and the grid keeps that cell
				// highlighted. Any other cell applies its time directly.
				if (position == 3) {     //弹出对话框
					showTimeDialog();
				}else {
					TimeModel timeModel =(TimeModel) parent.getAdapter().getItem(position);
					selectedLineId =timeModel.getL_id();
					// Both station lists re-render against the new departure time.
					mStartPlaceAdapter.setTimeFormat(timeModel.getDeptime());
					mStartPlaceAdapter.notifyDataSetChanged();
					mEndPlaceAdapter.setTimeFormat(timeModel.getDeptime());
					mEndPlaceAdapter.notifyDataSetChanged();
				}
			}
		});
		mStartList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mStartPlaceAdapter.setSelectedIndex(position);
				mStartPlaceAdapter.notifyDataSetChanged();
				PlaceModel placeModel =(PlaceModel) parent.getAdapter().getItem(position);
				startSiteId =placeModel.getSite_id();
				// The index is kept so onClick can read the station name, and the site id is kept
				// to send with the order.
				startIndex = position;
			}
		});
		mEndList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mEndPlaceAdapter.setSelectedIndex(position);
				mEndPlaceAdapter.notifyDataSetChanged();
				PlaceModel placeModel =(PlaceModel) parent.getAdapter().getItem(position);
				endSiteId =placeModel.getSite_id();
				endIndex = position;
			}
		});
	}

	private void loadData(){
		AjaxParams params =new AjaxParams();
		FinalHttp fh =new FinalHttp();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// Only the line id and the city select the data, and the request is a GET.
		params.put("lineid", lineId);
		params.put("cityID", cityId);
		fh.get(ApiUrls.lineDetailYktUrl+ "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}
						//{"deptime":[],"startstations":[],"endstations":[]}

						List<JSONObject> startStationsObjects =EncryptedJson.getEncryptedObjects(t.toString(), "startstations");
						List<JSONObject> endStationsObjects =EncryptedJson.getEncryptedObjects(t.toString(), "endstations");
						List<JSONObject> timeObjects =EncryptedJson.getEncryptedObjects(t.toString(), "deptime");
						// All three arrays must be non-empty. Otherwise the screen shows the "no
						// schedule" toast and closes.
						if (!startStationsObjects.isEmpty() && !endStationsObjects.isEmpty() && !timeObjects.isEmpty()) {
							for (int i = 0; i <startStationsObjects.size(); i++) {
								PlaceModel placeModel =new PlaceModel();
								// If a field is missing, the model stays partly filled but is
								// still added to the list.
								try {
									placeModel.setPlace(startStationsObjects.get(i).getString("site_name"));
									placeModel.setRuntime(startStationsObjects.get(i).getString("runtime"));
									placeModel.setLatitude(startStationsObjects.get(i).getString("latitude"));
									placeModel.setLongitude(startStationsObjects.get(i).getString("longitude"));
									placeModel.setSite_id(startStationsObjects.get(i).getString("site_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mStartPlaceList.add(placeModel);
								// This is reset to the first station on every pass, which makes it
								// the default boarding site.
								startSiteId =mStartPlaceList.get(0).getSite_id();
							}
							for (int j = 0; j < endStationsObjects.size(); j++) {
								PlaceModel placeModel=new PlaceModel();
								try {
									placeModel.setPlace(endStationsObjects.get(j).getString("site_name"));
									placeModel.setRuntime(endStationsObjects.get(j).getString("runtime"));
									placeModel.setLatitude(endStationsObjects.get(j).getString("latitude"));
									placeModel.setLongitude(endStationsObjects.get(j).getString("longitude"));
									placeModel.setSite_id(endStationsObjects.get(j).getString("site_id"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mEndPlaceList.add(placeModel);
								endSiteId =mEndPlaceList.get(0).getSite_id();
							}
							for (int j = 0; j < timeObjects.size(); j++) {
								TimeModel timeModel =new TimeModel();
								try {
									timeModel.setL_id(timeObjects.get(j).getString("L_id"));
									timeModel.setDeptime(timeObjects.get(j).getString("Deptime"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								mTimeList.add(timeModel);
							}
							mTimeAdapter =new TimeAdapter(DzTimeAndPlaceActivity.this, mTimeList);
							mTimeGrid.setAdapter(mTimeAdapter);
							// Message 1 builds the station adapters on the handler once all the
							// lists are ready.
							handler.sendEmptyMessage(1);
						}else {  //线路未排班次
							ToastUtil.show(DzTimeAndPlaceActivity.this,"对不起，你选择的线路未排班次！");			
							finish();
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// A failed request only hides the loading dialog, so the lists stay empty
						// and the screen stays open.
						super.onFailure(t, errorNo, strMsg);
						if (loadingDialog!=null) {
							loadingDialog.dismiss();
							loadingDialog=null;
						}
					}
				});
	}
	
	/**
	 * 初始化时间选择对话框中的网格
	 */
	private void showTimeDialog(){
		LayoutInflater layoutInflater = LayoutInflater.from(DzTimeAndPlaceActivity.this);
		View view = layoutInflater.inflate(R.layout.dialog_time_choose,null);
		MyGridView dialogGV = (MyGridView) view.findViewById(R.id.dialog_time_choose_grid);
		// The dialog adapter shares mTimeList with the grid, and display mode 1 switches it to the
		// dialog layout.
		mdialogTimeAdapter = new TimeAdapter(DzTimeAndPlaceActivity.this, mTimeList);
		mdialogTimeAdapter.setDisplayMode(1);//对话框中的显示方式
		dialogGV.setAdapter(mdialogTimeAdapter);
		final Dialog dialog = new Dialog(this, R.style.mydialogstyle);
		dialog.setContentView(view);
		// Closing the dialog by tapping outside keeps the previous time selection.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialogGV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				mdialogTimeAdapter.setSelectedPosition(position);
				mdialogTimeAdapter.notifyDataSetChanged();
				TimeModel timeModel =(TimeModel) parent.getAdapter().getItem(position);
				// A dialog pick updates the same state as a grid pick, then closes the dialog.
				selectedLineId =timeModel.getL_id();
				mStartPlaceAdapter.setTimeFormat(timeModel.getDeptime());
				mStartPlaceAdapter.notifyDataSetChanged();
				mEndPlaceAdapter.setTimeFormat(timeModel.getDeptime());
				mEndPlaceAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});	
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		case R.id.dz_t_p_tv_sure:
			// Only "dzgj" fills the intent for DzOrderFillActivity.
			if (type.equals("dzgj")) {
				it.setClass(this,DzOrderFillActivity.class);
				it.putExtra("dz", type);
				it.putExtra("l_id", selectedLineId);
				it.putExtra("vsid1", startSiteId);
				it.putExtra("vsid2", endSiteId);
				it.putExtra("lineid", lineId);
				// The names are looked up with the remembered indexes, while the ids come from the
				// stored site fields.
				it.putExtra("lineStart", mStartPlaceList.get(startIndex).getPlace());
				it.putExtra("lineEnd", mEndPlaceList.get(endIndex).getPlace());
				it.putExtra("city", cityId);
			}

			startActivity(it);
			break;
		default:
			break;
		}
	}
}
