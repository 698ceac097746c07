/*
 * Lists the user's saved passengers or students, chosen by the "icon" extra: "bus" loads
 * passengers with the "token" preference, and "dz" loads students with the "userid" preference.
 * Each loader sends a GET, appends the parsed rows to the shared passengers list, and sets a new
 * PassengerAdapter on the list view. In bus mode, a long press asks for confirmation and
 * deletePassenger removes the row once the server reports success. The add row opens AddPassenger
 * with extras that depend on the mode. onRestart clears the list and reloads it.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.PassengerAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.PassengerModel;
import com.example.widgets.DialogBuilder;
import com.example.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MinePassenger extends FinalActivity implements View.OnClickListener {
	// 添加、返回按钮
	@ViewInject(id = R.id.add)
	private TextView addButton;
	@ViewInject(id = R.id.back)
	private TextView backButton;
	@ViewInject(id = R.id.title)
	private TextView titleText;

	@ViewInject(id = R.id.addperson)
	private RelativeLayout addPersonLayout;

	// 乘客列表
	@ViewInject(id = R.id.person_listView)
	private ListView passengerList;
	//乘客数据
	private List<PassengerModel> passengers = new ArrayList<PassengerModel>();
	/**
	 * Null until a loader gets a non-empty table, so refresh code null-checks it before notifying.
	 */
	private PassengerAdapter passengerAdapter;

	// bus or dz
	private String passengerType;
	/**
	 * Holds either the "token" or the "userid" preference, depending on passengerType. All
	 * requests send it as "username".
	 */
	private String token = "";
	
	private PreferenceHelper prefs = null;
	// version info
	private String appVersion = "";

	// loading dialog
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.choosepass);

		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		// Every later branch compares this value against "bus" or "dz". For any other value no
		// title is set, nothing is loaded and the add row launches no class.
		passengerType = intent.getStringExtra("icon");
		appVersion = AppUtils.getVersionName(this);
		prefs = new PreferenceHelper(this);

		passengerList.setVisibility(View.VISIBLE);
		addButton.setVisibility(View.GONE);
		backButton.setOnClickListener(this);
		addPersonLayout.setOnClickListener(this);

		if (passengerType.equals("bus")) {
			titleText.setText("常用旅客");
			
			token = prefs.getString("token", "");
			loadBusPassengers();
			
			// Only bus mode gets deletion. Student rows have no long-click handler.
			passengerList.setOnItemLongClickListener(new DeletePassengerListener());
		}
		else if (passengerType.equals("dz")) {
			titleText.setText("常用学生信息");
			
			token = prefs.getString("userid", "");
			loadStudentPassengers();
			
		}
	}
	
	/**
	 * 删除旅客
	 * 
	 * @param position
	 */
	private void deletePassenger(final int position) {
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("meraccount", "123");
		ap.put("method", "DELETE");
		ap.put("v", appVersion);
		ap.put("refid", "123");
		ap.put("secretkey", "123");
		ap.put("username", token);
		// position is the index captured when the long press happened. The same index is later
		// removed from passengers on success.
		ap.put("PassengerID", passengers.get(position).getPassengerIDKey());
		fh.get(ApiUrls.passengersUrl + "?" + ap.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				String code = EncryptedJson.getEncryptedString(t.toString(), "Code");
				// Only code "0000" counts as success. Any other code shows the server's "Msg", and
				// a network failure gives no feedback at all.
				if (code.equals("0000")) {
					passengers.remove(position);
					passengerAdapter.notifyDataSetChanged();
				} else {
					String msg = EncryptedJson.getEncryptedString(t.toString(), "Msg");
					ToastUtil.showToast(getApplicationContext(), msg);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {}
		});
	}

	private void loadBusPassengers() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("meraccount", "123");
		ap.put("method", "GET");
		ap.put("v", appVersion);
		ap.put("refid", "123");
		ap.put("secretkey", "123");
		ap.put("username", token);
		// The passenger type is fixed as "04" for this query.
		ap.put("PassengerType", "04");
		fh.get(ApiUrls.passengersUrl + "?" + ap.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
			
			@Override
			public void onStart() {
				loadingDialog = LoadingDialog.create(MinePassenger.this);
				loadingDialog.show();
			}
			
			@Override
			public void onSuccess(Object t) {
				// close dialog
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				
				String code = EncryptedJson.getEncryptedString(t.toString(), "Code");
				// A non-"0000" code shows the server message and leaves the list unchanged.
				if (code.equals("0000")) {
					List<JSONObject> objs = EncryptedJson.getEncryptedObjects(t.toString(), "Table");
					// An empty table shows a hint instead of building an adapter, so the list
					// keeps its previous adapter, if it has one.
					if (!objs.isEmpty()) {
						for (int i = 0; i < objs.size(); i++) {
							try {
								String id = objs.get(i).get("PassengerID").toString();
								String name = objs.get(i).get("PassengerName").toString();
								String sfz = objs.get(i).get("CredentialsNo").toString();
								String phone = objs.get(i).get("PassengerPhone").toString();
								String isdefault = objs.get(i).get("isdefaultgetticket").toString();
								// TicketType must be an integer; a row where it is not is skipped.
								int type = Integer.parseInt(objs.get(i).get("TicketType").toString());
								// 陪同成人
								String adultPassengerID = objs.get(i).getString("adultPassengerID");
								String minorities = objs.get(i).getString("minorities");
								String attendName = objs.get(i).getString("adultName");
								String attendCID = objs.get(i).getString("adultCredentialsNo");
								
								// Bus rows put the server PassengerID in the last constructor
								// slot. The student loader puts contactName1 there instead.
								PassengerModel pm = new PassengerModel("",name,sfz,phone,1,type,0,id);
								pm.setAttendID(adultPassengerID);
								pm.setAttendName(attendName);
								pm.setAttendCID(attendCID);
								pm.setBlingIcon(1);
								passengers.add(pm);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// A new adapter is set on every successful load, in mode 1 for bus rows.
						passengerAdapter = new PassengerAdapter(MinePassenger.this, passengers);
						passengerAdapter.setMode(1);
						passengerAdapter.setSource("h");
						passengerAdapter.setSelectedPosition(2);
						passengerList.setAdapter(passengerAdapter);
					} else {
						ToastUtil.showToast(getApplicationContext(), "您还没有添加过乘客，可在添加常用人中添加");
					}
				} else {
					String msg = EncryptedJson.getEncryptedString(t.toString(), "Msg");
					ToastUtil.showToast(getApplicationContext(), msg);
				}
			}
		
		});
	}
	
	// 常用学生
	private void loadStudentPassengers() {
		PreferenceHelper h = new PreferenceHelper(this);
		String city = h.getString("city","青岛");
		FinalHttp fh = new FinalHttp();
		AjaxParams ap = new AjaxParams();
		ap.put("meraccount", "123");
		// Student details use their own URL and method "GETPAYING", with no passenger type.
		ap.put("method", "GETPAYING");
		ap.put("v", appVersion);
		ap.put("refid", "123");
		ap.put("secretkey", "123");
		ap.put("username", token);
		fh.get(ApiUrls.studentDetailInMineUrl + "?" + ap.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
			
			@Override
			public void onSuccess(Object t) {
				// Unlike the bus loader, no "Code" is checked, and a failure adds nothing and
				// shows nothing.
				List<JSONObject> objs = EncryptedJson.getEncryptedObjects(t.toString(), "Table");
				if (!objs.isEmpty()) {
					for (int i = 0; i < objs.size(); i++) {
						try {
							String id = objs.get(i).get("s_id").toString();
							String name = objs.get(i).get("s_name").toString();
							String sex = objs.get(i).get("s_sex").toString();
							String contactName1 = objs.get(i).get("contactname1").toString();
							String contactTel1 = objs.get(i).get("contacttel1").toString();
							String contactName2 = objs.get(i).get("contactname2").toString();
							String contactTel2 = objs.get(i).get("contacttel2").toString();
							String grade = objs.get(i).get("s_grade").toString();
							String sclass = objs.get(i).get("s_class").toString();
							String city = objs.get(i).get("cityid").toString();
							float balance = Float.parseFloat(objs.get(i).get("balance").toString());
							String sexstr ="";
							// Only "1" maps to "男". Any other value, including an empty one,
							// becomes "女".
							if (sex.equals("1")) {
								sexstr = "男";
							}else {
								sexstr = "女";
							}
							
							PassengerModel pm = new PassengerModel(id, name,sexstr,contactTel1,1,1,0, contactName1);
							pm.setContactname2(contactName2);
							pm.setContacttel2(contactTel2);
							pm.setS_class(sclass);
							pm.setS_grade(grade);
							pm.setCity(city);
							pm.setBlingIcon(1);
							passengers.add(pm);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// Mode 2 marks the adapter as holding student rows.
					passengerAdapter = new PassengerAdapter(MinePassenger.this, passengers);
					passengerAdapter.setSource("h");
					passengerAdapter.setMode(2);
					passengerAdapter.setSelectedPosition(2);
					passengerList.setAdapter(passengerAdapter);
				} else {
					ToastUtil.showToast(getApplicationContext(), "您还没有添加过学生信息，可在添加学生中添加");
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// The loaders append, so the list is cleared first, and the list view told at once. This
		// refresh also picks up passengers added in AddPassenger.
		if (passengerType.equals("bus")) {
			passengers.clear();
			if (passengerAdapter != null) passengerAdapter.notifyDataSetChanged();
			loadBusPassengers();
		} else if (passengerType.equals("dz")) {
			passengers.clear();
			if (passengerAdapter != null) passengerAdapter.notifyDataSetChanged();
			loadStudentPassengers();
		}
		
	}

	@Override
	public void onClick(View view) {
		// A shared Intent gets its class and extras inside the branch for the current
		// passengerType.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.addperson:
			if (passengerType.equals("bus")) {
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", "ck");
			}
			else if (passengerType.equals("dz")) {
				// The city comes from preferences, falling back to "青岛", and is passed on along
				// with school_id "mine".
				PreferenceHelper h = new PreferenceHelper(this);
				String city = h.getString("city", "青岛");
				intent.setClass(this, AddPassenger.class);
				intent.putExtra("icon", "xsxx");
				intent.putExtra("city", city);
				intent.putExtra("school_id", "mine");
			}
			startActivity(intent);
			break;
		}
	}
	
	
	private class DeletePassengerListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			// The confirmation dialog calls deletePassenger only from its positive button, and the
			// negative button just closes.
			new DialogBuilder(MinePassenger.this).create().setTitle("删除常用乘客").setMessage("确定删除吗？")
			.setPositiveButton("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deletePassenger(position);
				}
			}).setNegativeButton("取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			}).show();
			// Returning false reports the long press as not consumed by this listener.
			return false;
		}
		
	}
}
