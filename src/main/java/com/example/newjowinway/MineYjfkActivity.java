/*
 * Collects user feedback: a phone number, free text and a product category chosen from a radio
 * group, then sends them with the stored name and email to a feedback endpoint. initView prefills
 * the phone from the intent and keeps nrlb in step with the selected radio button. submit refuses
 * to send until both a category and a phone are present, and closes the screen only when the
 * server answers "0".
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MineYjfkActivity extends FinalActivity implements View.OnClickListener{

	@ViewInject(id=R.id.head_text)
	private TextView titleText;
	@ViewInject(id=R.id.head_back)
	private TextView backButton;
	@ViewInject(id=R.id.yao_yjfk_submit)
	private Button submitButton;
	@ViewInject(id=R.id.yjfk_telep)
	private EditText phoneInput;
	@ViewInject(id=R.id.yjfk_nrtext)
	private EditText contentInput;
	@ViewInject(id=R.id.yao_main_yjfk_cplb)		
	private RadioGroup categoryGroup;

	/**
	 * Login name from the intent; it is sent as "username" and is also the initial phone text,
	 * while the phone actually sent is whatever the field holds at submit time.
	 */
	private String username;
	private String name;
	private String email;
	/**
	 * Category code sent as "nrlb": "1" to "4" for the four radio buttons. It stays empty until
	 * one is picked, which submit treats as no choice.
	 */
	private String nrlb = "";
	private String version="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.yao_mine_yjfk);
		initView();
	}
	/**
	 * 界面初始化
	 */
	private void initView() {
		titleText.setText("意见反馈");
		version=AppUtils.getVersionName(this);
		PreferenceHelper prefs=new PreferenceHelper(this);
		username=getIntent().getStringExtra("username");
		name=prefs.getString("truename", "");
		email=prefs.getString("email", "");
		phoneInput.setText(username);
		categoryGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the group's current checked id rather than the checkedId argument; any id
				// outside the four cases leaves nrlb unchanged.
				switch(group.getCheckedRadioButtonId()){
				 case R.id.yjfk_cplb_qcp:				 		
				 	nrlb="1";
													 		
					break;
				 case R.id.yjfk_cplb_dzfw:
			 		nrlb="2";
					break;
				 case R.id.yjfk_cplb_yc:
					 nrlb="3";
					 break;
				 case R.id.yjfk_cplb_qt:
					 nrlb="4";
					 break;
				}
			}
		});
		backButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	/**
	 * 提交意见反馈
	 */
	private void submit() {
		String phone=phoneInput.getText().toString().trim();
		// The phone is trimmed first, so spaces alone count as empty; the feedback text itself may
		// be empty.
		if(nrlb.equals("")||phone.equals("")){
			ToastUtil.show(this, "请填写手机号并选择产品类型");
			return;
		}else{
			FinalHttp finalHttp=new FinalHttp();
			AjaxParams params=new AjaxParams();
			params.put("meraccount", "123");
			params.put("method", "123");
			params.put("v", version);
			params.put("refid", "123");
			params.put("secretkey", "123");
			params.put("username", username);
			params.put("name", name);
			params.put("telephone", phone);
			params.put("email", email);
			params.put("ip", "127.0.0.1");
			params.put("nrtext", contentInput.getText().toString().trim());
			params.put("nrlb", nrlb);
			
			finalHttp.get(ApiUrls.advertisementUrl+"?"+params.toString(), new AjaxCallBack<Object>() {
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Failure is logged with its code and message, and the form stays open.
					Log.i("www", errorNo+strMsg);
					ToastUtil.show(getApplicationContext(), "网络连接异常");
				};
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// A "Table" value of "0" means the feedback was accepted; any other value
					// shows the same network-error message as a failed request.
					String result=EncryptedJson.getEncryptedString(t.toString(), "Table");
					if(result.equals("0")){
						ToastUtil.show(getApplicationContext(), "提交成功,感谢您提的宝贵意见");
						finish();
					}else{
						ToastUtil.show(getApplicationContext(), "网络连接异常");
						}
				};
			});
		}
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.head_back:
			finish();
			break;
		case R.id.yao_yjfk_submit:
			submit();
			break;
		}
		
	}
	
	
}
