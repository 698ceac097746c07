/*
 * Lets the user choose a start and an end point for a custom-bus or school-bus line query, then
 * opens the result screen with those points. Clicking the start or end field opens a picker for a
 * result; onActivityResult stores the returned name and coordinates in fields and shows the name.
 * The query button sends those fields, the bus type and the city as extras to DzResultActivity. An
 * ad list is also fetched at startup, parsed into pagerModels, and handed to the handler, which
 * builds a NewsImageAdapter from it.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.adapter.NewsImageAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.model.SchoolModel;
import com.example.model.VenueDetailPagerModel;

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
 * 定制公交
 */
public class DzActivity extends FinalActivity implements View.OnClickListener
{

	@ViewInject(click = "btnClick", id = R.id.main_dzfw_checkLine) Button checkLineButton;
	@ViewInject(id = R.id.dz_start) private TextView startTextView;
	@ViewInject(id = R.id.dz_end) private TextView endTextView;
	@ViewInject(id = R.id.main_dz_end_delet) private ImageView endDeleteImage;
	@ViewInject(id = R.id.main_dz_start_delet) private ImageView startDeleteImage;	
	@ViewInject(id = R.id.head_back) private TextView backTextView;
	/**
	 * Assigned in onCreate on the main thread; it receives message 1 after the ad response has
	 * been parsed into pagerModels.
	 */
	private Handler messageHandler;	
	/**
	 * initView replaces this default with the "city" extra, which is null when the caller sends
	 * none; the value goes out as cityID and is passed on to the result and school screens.
	 */
	private String city = "青岛";
	private NewsImageAdapter venueAdapter;
	private ArrayList<VenueDetailPagerModel> pagerModels = new ArrayList<VenueDetailPagerModel>();
	/**
	 * "dzgj" makes the end field open the map picker; "dzxc" makes it open the school picker. The
	 * value is also sent to the result screen as dzType.
	 */
	private String busType = "dzgj";
	/**
	 * The start and end fields are filled from picker results in onActivityResult and read when
	 * the line query starts; the delete icons reset only the names.
	 */
	private String startName = "";
	private String startAddress = "";
	private String endName = "";
	private String endAddress = "";
	private String startLat = "";
	private String startLng = "";
	private String endLat = "";
	private String endLng = "";
	PreferenceHelper prefHelper = new PreferenceHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.main_body_dz);
		// initView must run before loadAdData, because it sets city, which the ad request sends as
		// cityID.
		initView();
		bindClickListener();
		// The ad request is asynchronous, so messageHandler is assigned below before the success
		// callback can use it.
		loadAdData();
		messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				// An empty ad list sends the message too, but no adapter is built in that case.
				if (msg.what == 1) {
					if (!pagerModels.isEmpty()) {
						venueAdapter = new NewsImageAdapter(DzActivity.this, pagerModels);
					}
				}
			}
		};
	}
	private void initView() {		
		// getStringExtra returns null when the extra is absent, so city can become null here.
		city = super.getIntent().getStringExtra("city");
		// A missing "type" extra counts as 1, giving "dzgj"; any other value, for example 2, gives
		// "dzxc".
		if (super.getIntent().getIntExtra("type", 1) == 1) {
			this.busType = "dzgj";
		} else {
			this.busType = "dzxc";
		}
		// A View holds a single click listener, so this replaces any listener set during view
		// injection and routes every click to onClick.
		this.startTextView.setOnClickListener(this);
		this.endTextView.setOnClickListener(this);
		this.checkLineButton.setOnClickListener(this);
		this.endDeleteImage.setOnClickListener(this);
		this.startDeleteImage.setOnClickListener(this);
		this.backTextView.setOnClickListener(this);		
	}	
	/**
	 * Builds a GET query string from fixed fields, the app version and the city, and requests the
	 * ad list. Each "Table" entry becomes one VenueDetailPagerModel that is appended to
	 * pagerModels. The handler is then signalled.
	 */
	private void loadAdData() {
		String appV = AppUtils.getAppVersion(DzActivity.this);
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appV);
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("cityID", city);
		FinalHttp fh = new FinalHttp();
		fh.get(ApiUrls.advertisementUrl + "?" + params.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object dat) {
				// An empty response body skips the parsing and the handler message.
				if (!"".equals(dat.toString()) && dat != null) {					
					List<JSONObject> elements = EncryptedJson.getEncryptedObjects(dat.toString(), "Table");					
					// With no entries the list is cleared; otherwise new entries are appended
					// without clearing the list first.
					if (elements.isEmpty()) {
						pagerModels.clear();
					} else {						
						// getString throws if any of the four keys is missing, so that entry is
						// skipped and the loop moves on to the next one.
						for (int i = 0; i < elements.size(); i++) {
							VenueDetailPagerModel temp = new VenueDetailPagerModel();
							try {
								String pic = elements.get(i).getString("adpic");
								String jumpUrl = elements.get(i).getString("adjumpurl");
								String createTime = elements.get(i).getString("CreateTime");
								String adcomments = elements.get(i).getString("adcomments");								
								temp.setTime(createTime);
								temp.setTitle(adcomments);
								temp.setUrl(jumpUrl);	
								temp.setPic(pic);								
								pagerModels.add(temp);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					messageHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// On failure, pagerModels is left unchanged and no message is sent.
				super.onFailure(t, errorNo, strMsg);
			}			
		});		
	}
	private void bindClickListener() {
		checkLineButton.setOnClickListener(this);	
	}
	
	@Override
	public void onClick(View v) {
		// One Intent is built per click; only the cases that start an activity fill it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.main_dzfw_checkLine:
			// A toast stops the query only when exactly one field is empty; when both are filled
			// or both are empty, the result screen opens.
			if ("".equals(this.startTextView.getText().toString()) && !"".equals(this.endTextView.getText().toString()) ) {
				ToastUtil.show(this, "请选择起点");
			} else if (!"".equals(this.startTextView.getText().toString()) && "".equals(this.endTextView.getText().toString())) {
				ToastUtil.show(this, "请选择终点");
			} else {
				intent.setClass(this, DzResultActivity.class);
				intent.putExtra("dzType", this.busType);				
				intent.putExtra("start_name", startName);
				intent.putExtra("start_lat", startLat);
				intent.putExtra("start_lng", startLng);
				intent.putExtra("end_name", endName);
				intent.putExtra("end_lat", endLat);
				intent.putExtra("end_lng", endLng);
				intent.putExtra("city", city);
				this.startActivity(intent);
			}
			break;
		case R.id.main_dz_start_delet:
			this.startTextView.setText("");
			this.startName = "";
			break;
		case R.id.main_dz_end_delet:
			this.endTextView.setText("");
			this.endName = "";
			break;
		case R.id.head_back:
			this.finish();
			break;
		// The start point always comes from the map picker, using request code 1, which
		// onActivityResult matches.
		case R.id.dz_start:
			intent.setClass(this, GetMapActivity.class);
			this.startActivityForResult(intent, 1);
			break;
		// The end field uses request code 2 for the map picker and request code 3 for the school
		// picker. The school picker receives the city.
		case R.id.dz_end:
			if (this.busType.equals("dzgj")) {	
				intent.setClass(this, GetMapActivity.class);
				this.startActivityForResult(intent, 2);
			} else if (this.busType.equals("dzxc")) {
				intent.setClass(this, GetSchoolActivity.class);
				intent.putExtra("city", this.city);
				startActivityForResult(intent, 3);
			}		
			break;
		}
	}	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Map results count only when the picker returns result code 3. Request 3 needs the "icon"
		// extra to equal 2 and ignores the result code.
		if (requestCode == 1 && resultCode == 3 ) {
			this.startName = data.getStringExtra("name");
			this.startAddress = data.getStringExtra("address");
			// Prefixing "" turns a missing extra into the text "null" instead of a null field.
			this.startLat = ""+data.getStringExtra("lat");
			this.startLng = ""+data.getStringExtra("lng");
			this.startTextView.setText(this.startName);
		} else if (requestCode == 2 && resultCode == 3 ) {
			this.endName = data.getStringExtra("name");
			this.endAddress = data.getStringExtra("address");
			this.endLat = ""+data.getStringExtra("lat");
			this.endLng = ""+data.getStringExtra("lng");
			this.endTextView.setText(this.endName);
		} else if (requestCode == 3 && data.getIntExtra("icon", 0) == 2) {
			SchoolModel schoolModel = (SchoolModel) data.getSerializableExtra("school");
			this.endTextView.setText(schoolModel.getSchool_name());
			this.endName = schoolModel.getSchool_name();
			this.endLat = schoolModel.getLatitude();
			this.endLng = schoolModel.getLongitude();
		}        
    }
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	public void onResume() {
	
		super.onResume();
	}
	
	@Override
	public void onPause() {
	
		super.onPause();
	}	
	
}
