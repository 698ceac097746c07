/*
 * Searches schools by name in the city passed as the "city" extra and returns the pick with result
 * code 30. Each text change sends a GET request carrying the current text. The response callback
 * turns the rows into SchoolModel objects and posts them to messageHandler. The handler replaces
 * the shared schools list, rebuilds the adapter and wires row clicks. The result intent carries
 * icon 2 with the chosen school, or icon 1 when the user leaves through the back label or back
 * key.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.SchoolAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.ToastUtil;
import com.example.model.SchoolModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class GetSchoolActivity extends FinalActivity implements TextWatcher {

	@ViewInject(id = R.id.school_edittext)
	private EditText schoolEdit;// 查询学校
	@ViewInject(id = R.id.school_list)
	private ListView schoolList;// 显示学校列表
	private String appVersion = "";
	String city;
	@ViewInject(click = "btnClick",id = R.id.head_back)
	TextView backView;
	@ViewInject(click = "btnClick",id = R.id.head_text)
	TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// FinalActivity's setContentView performs the view injection, so initViews, which uses the
		// injected fields, must run after it.
		super.setContentView(R.layout.getschool);
		initViews();
	}

	private void initViews() {
		titleView.setText("学校查询");
		appVersion = AppUtils.getAppVersion(this);
		city = this.getIntent().getStringExtra("city");
		schoolEdit.addTextChangedListener(this);
		// This listener, set after injection, is the one the back label keeps.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();     
		                intent.putExtra("icon",1);
		                GetSchoolActivity.this.setResult(30, intent);
		                GetSchoolActivity.this.finish();
			}
		});

	}

	SchoolAdapter schoolAdapter;

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each keystroke starts its own request, and whichever response is handled last decides
		// the list shown.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "GETPAYING");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// The whole current text is sent each time, including an empty string after the field is
		// cleared.
		params.put("schoolname", s.toString());
		params.put("cityID", city);
		fh.get(ApiUrls.schoolListUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// 不成功显示错误信息，成功显示学校列表
						String code = EncryptedJson
								.getEncryptedString(t.toString(), "Code");
						Message msg = new Message();
						// Code "0000" means success; any other code sends the Msg text with arg1 2
						// so the handler shows it as a toast.
						if (code.equals("0000")) {
							List<JSONObject> objects = EncryptedJson
									.getEncryptedObjects(t.toString(), "Table");
							try {
								List<SchoolModel> schools = new ArrayList<SchoolModel>();
								// Every row must have all five fields; one missing field throws,
								// the catch below skips sending, and the list on screen stays
								// unchanged.
								for (int i = 0; i < objects.size(); i++) {
									String id = objects.get(i).getString(
											"school_id");
									String name = objects.get(i).getString(
											"school_name");
									String type = objects.get(i).getString(
											"school_type");
									String longitude = objects.get(i)
											.getString("longitude");
									String latitude = objects.get(i).getString(
											"latitude");
									SchoolModel school = new SchoolModel(id,
											name, type, longitude, latitude);
									schools.add(school);
								}
								Bundle bundle = new Bundle();
								// The list crosses to the handler inside a Bundle, and ArrayList
								// is Serializable.
								bundle.putSerializable("list",
										(Serializable) schools);
								msg.arg1 = 1;
								msg.setData(bundle);
								messageHandler.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							String errorMsg = EncryptedJson
									.getEncryptedString(t.toString(), "Msg");
							msg.arg1 = 2;
							msg.obj = errorMsg;
							messageHandler.sendMessage(msg);
						}
					};
				});
	}

	List<SchoolModel> schools = new ArrayList<SchoolModel>();

	/**
	 * Created on the main thread with no looper given, so handleMessage runs on the UI thread
	 * where the list can be touched.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int arg = msg.arg1;
			if (arg == 1) {
				List<SchoolModel> schools = (List<SchoolModel>) msg.getData()
						.getSerializable("list");
				// Copying into the field list makes row positions in the click listener match the
				// adapter's data.
				if (!GetSchoolActivity.this.schools.isEmpty()) {
					GetSchoolActivity.this.schools.clear();
				}
				for (int i = 0; i < schools.size(); i++) {
					GetSchoolActivity.this.schools.add(schools.get(i));
				}
				schoolAdapter = new SchoolAdapter(GetSchoolActivity.this,
						GetSchoolActivity.this.schools);
				schoolAdapter.notifyDataSetChanged();
				schoolList.setAdapter(schoolAdapter);
				schoolList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent();     
                                // The SchoolModel goes into the intent as an extra, which requires
                                // it to be Serializable or Parcelable.
                                intent.putExtra("school",GetSchoolActivity.this.schools.get(position)); 
                                intent.putExtra("icon",2); 
                                GetSchoolActivity.this.setResult(30, intent); 
                                GetSchoolActivity.this.finish();
					}
				});

			} else if (arg == 2) {
				ToastUtil.show(GetSchoolActivity.this, msg.obj.toString());
			}
		}
	};
    /* 
     * 返回调用onKeyDown()方法 
     */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
           //响应按下按键事件   
           if ((keyCode == KeyEvent.KEYCODE_BACK)
                   && (event.getRepeatCount() == 0)) {
                // Same cancel result as the back label: icon 1 with no school.
                Intent intent = new Intent();     
                intent.putExtra("icon",1);
                GetSchoolActivity.this.setResult(30, intent);
                GetSchoolActivity.this.finish();
           }
           return super.onKeyDown(keyCode, event);
   } 

}
