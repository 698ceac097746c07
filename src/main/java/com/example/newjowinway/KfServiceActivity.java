/*
 * Fetches the customer-service phone list by city and lets the user call a number after
 * confirming. loadKfList sends one GET request from onCreate, decodes the "Table" rows of the
 * reply into maps in kfEntries, and signals the handler with message 1. The handler then binds the
 * list through a SimpleAdapter and installs the click listener that opens the call dialog.
 */
package com.example.newjowinway;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.widgets.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class KfServiceActivity extends Activity implements View.OnClickListener {
	ListView listView;
	TextView backView;
	TextView titleView;
	Handler handler;
	/**
	 * Each map holds the "city" and "customerservicephone" keys, which the SimpleAdapter binds to
	 * kf_city and kf_telep.
	 */
	List<Map<String, String>> kfEntries = new ArrayList<Map<String, String>>();// 客服电话列表
	private String appVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.kf_service_layout);
		appVersion = AppUtils.getVersionName(this);
		backView = (TextView) findViewById(R.id.head_back);
		titleView = (TextView) findViewById(R.id.head_text);
		titleView.setText("客服电话");
		listView = (ListView) findViewById(R.id.kf_listview);
		backView.setOnClickListener(this);
		// The handler is created in onCreate, so it is tied to the main thread's looper, and the
		// list view is updated on that thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					SimpleAdapter adapter = new SimpleAdapter(
							KfServiceActivity.this, kfEntries, R.layout.kf_item,
							new String[] { "city", "customerservicephone" },
							new int[] { R.id.kf_city, R.id.kf_telep });
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
												View view, int position, long id) {
							// The row position indexes kfEntries directly, because the adapter was
							// built over that same list in the same order.
							String phone = kfEntries.get(position).get(
									"customerservicephone");
							callPhone(phone);
						}
					});
				}
			}

		};
		loadKfList();
	}

	protected void callPhone(final String phone) {
		DialogBuilder dialogBuilder = new DialogBuilder(this);
		dialogBuilder.builder().setTitle("确定拨打" + phone + "？")
				.setMsg("确定拨打电话吗？").setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call directly, so it needs the CALL_PHONE runtime
						// permission checked just below.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:" + phone));
						// 没有拨打电话权限时先申请，授权后再次确定即可拨打
						if (ActivityCompat.checkSelfPermission(KfServiceActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(KfServiceActivity.this, new String[] { Manifest.permission.CALL_PHONE }, 1);
							return;
						}
						KfServiceActivity.this.startActivity(intent);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	private void loadKfList() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		FinalHttp http = new FinalHttp();
		http.get(ApiUrls.customerServicePhoneUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A failed request sends no message, so the list stays empty.
						super.onFailure(t, errorNo, strMsg);
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						List<JSONObject> objs = EncryptedJson
								.getEncryptedObjects(t.toString(), "Table");
						for (int i = 0; i < objs.size(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							// If either key is missing, getString throws and the stack trace is
							// printed. The partly filled map is still added, so that row shows a
							// blank field.
							try {
								map.put("customerservicephone", objs.get(i)
										.getString("customerservicephone"));
								map.put("city", objs.get(i).getString("city"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							kfEntries.add(map);
						}
						// Message 1 is sent only after every row has been added, so the adapter is
						// built over the full list.
						handler.sendEmptyMessage(1);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.head_back)
			finish();
	}
}
