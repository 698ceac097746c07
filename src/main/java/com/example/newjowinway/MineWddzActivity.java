/*
 * Lists the user's customized trips, either custom bus lines or school-bus lines depending on the
 * "icon" intent extra. initView reads the user id, version and city from preferences, sets the
 * title and calls sendRequest for "bus" or "xc"; any other value leaves the list empty and sends
 * no request. sendRequest picks the endpoint from the same extra. Its success callback turns each
 * JSON object into a CustomizedModel, appends it to trips and then binds a new
 * CustomizedTripAdapter to the list view.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.CustomizedTripAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.CustomizedModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MineWddzActivity extends FinalActivity implements
		View.OnClickListener {

	@ViewInject(id=R.id.mine_wddz_listView)
	private ListView listView;
	@ViewInject(id=R.id.head_back)
	private TextView headBack;
	@ViewInject(id=R.id.head_text)
	private TextView headText;
	

	
	/**
	 * Built up by the success callback and never cleared, so each successful response appends to
	 * what is already there.
	 */
	private ArrayList<CustomizedModel> trips=new ArrayList<CustomizedModel>();
	private CustomizedTripAdapter customizedTripAdapter;

	private String icon="";
	private PreferenceHelper prefs=null;
	private String userid="";
	private String version="";
	private String city;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yao_mine_wddz);
		initView();
	}

	private void initView() {
		
		icon=getIntent().getStringExtra("icon");
		prefs=new PreferenceHelper(this);
		userid=prefs.getString("userid", "");
		version=AppUtils.getVersionName(this);
		city=prefs.getString("city","");
		
		// Two separate checks rather than else-if; since the values differ, at most one of them
		// runs.
		if(icon.equals("xc")) {

			headText.setText("我的预约校车");
			sendRequest();
		}
		if(icon.equals("bus")) {
			headText.setText("我的预约公交");
			sendRequest();
		}
		
		headBack.setOnClickListener(this);
		
	}
	
	/**
	 *数据网络请求 
	 */
	private void sendRequest() {
		FinalHttp http=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", version);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "585624");
		params.put("username", userid);
		//参数CityID
		params.put("cityID", city);
		String url = "";
				// Any icon other than "bus" goes to the school-bus endpoint, which matches the
				// "xc" case in initView.
				if(icon.equals("bus")){
					//订制公交列表
					url=ApiUrls.myDzUrl;
				}else{	
					//订制校车列表
					url = ApiUrls.altMyDzUrl;
				}
			http.get(url+"?"+params.toString(), new AjaxCallBack<Object>() {
					public void onFailure(Throwable t, int strMsg, String msg) {
						super.onFailure(t, strMsg, msg);
					}

					public void onSuccess(Object t) {
						super.onSuccess(t);
						// Reads the "mydz" array from the decrypted response. An empty list shows
						// the no-data toast and leaves any existing adapter untouched.
						List<JSONObject> list = EncryptedJson.getEncryptedObjects(t.toString(), "mydz");
						if (!list.isEmpty()) {
							for(int i=0;i<list.size();i++){
								// The try sits inside the loop, so a record missing one of the
								// keys is skipped on its own while the others are still added.
								try {
									if(icon.equals("bus")){

										String r_type;
										String start;
										String end;
										String sPrice;
										String time;
										String cityID;

										// r_type becomes "1" only when the record's text equals
										// this exact value, and "2" for anything else, including
										// other text or different spacing.
										if(list.get(i).get("r_type").toString().equals("我的发起")){
											r_type="1";
										}else{
											r_type="2";
										}
										// For bus records, the start and end stop names, departure
										// time and price are trimmed, and the model is tagged
										// "dzgj".
										start=list.get(i).get("qdzmc").toString().trim();
										end=list.get(i).get("zdzmc").toString().trim();
										time=list.get(i).get("deptime").toString().trim();
										sPrice=list.get(i).get("price").toString().trim();
										 String lineID = list.get(i).get("lineid").toString().trim();
										 String flag =list.get(i).get("linestate").toString().trim();
										cityID = list.get(i).getString("cityID").trim();
										CustomizedModel cm=new CustomizedModel("", time, r_type, start, end,  sPrice);
										cm.setLineid(lineID);
										cm.setLinestate(flag);
										cm.setDz_style("dzgj");
										cm.setCityID(cityID);
										trips.add(cm);
									}else{										
										String r_type;
										String start;
										String end;
										String sPrice;
										String time;
										String cityID;

										if(list.get(i).get("r_type").toString().equals("我的发起")){
											r_type="1";
										}else{
											r_type="2";
										}
										// School-bus records use school_name as the destination
										// and perprice as the price, and keep school_id. Only
										// cityID is trimmed, and the model is tagged "dzxc".
										start=list.get(i).get("qdzmc").toString();
										end=list.get(i).get("school_name").toString();
										time=list.get(i).get("deptime").toString();
										sPrice=list.get(i).get("perprice").toString();
									     String lineID = list.get(i).get("lineid").toString();
									     String flag = list.get(i).get("linestate").toString();
									     String school_id=list.get(i).getString("school_id");
									     cityID = list.get(i).getString("cityID").trim();
										CustomizedModel cm=new CustomizedModel("",time,r_type,start,end,sPrice);
										
										cm.setLineid(lineID);
										cm.setLinestate(flag);
										cm.setSchool_id(school_id);
										cm.setDz_style("dzxc");
										cm.setCityID(cityID);
										trips.add(cm);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// The adapter is created only after the loop, so it sees every parsed
							// record at once.
							customizedTripAdapter = new CustomizedTripAdapter(MineWddzActivity.this, trips);
                            //设置适配器
							listView.setAdapter(customizedTripAdapter);
						} else {
							ToastUtil.show(MineWddzActivity.this, "暂无您的定制信息");
						}
					}
				});
		
		
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.head_back)finish();
	}

}
