/*
 * Collects a phone number and password, sends them as query parameters on a GET login request, and
 * on a success reply stores the token and profile fields in preferences before closing itself.
 * onCreate asks for a title-less window before setting the layout. initViews then routes the four
 * clickable views to onClick, which handles back, registration, password recovery or the login
 * check. The loading dialog lives only for one request: the callback's onStart creates it, and
 * onSuccess or onFailure dismisses it and sets the field back to null.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import app.web.SharedPrefsUtil;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.widgets.LoadingDialog;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

//登录
public class LoginActivity extends FinalActivity implements View.OnClickListener {
	
	@ViewInject(id = R.id.head_back)
	private TextView headBack;
	@ViewInject(id = R.id.head_text)
	private TextView headText;
	
	@ViewInject(id=R.id.login_to_regist) 
	private TextView registView;
	@ViewInject(id=R.id.login_lost_pwd) 
	private TextView lostPwdView;
	@ViewInject(id=R.id.login_phone) 
	private EditText phoneInput;
	@ViewInject(id=R.id.login_pwd) 
	private EditText pwdInput;
	@ViewInject(id=R.id.login_login) 
	private TextView loginButton;

	/**
	 * Non-null only between a request's onStart and its reply, so the callbacks check for null
	 * before dismissing.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Filled in initViews from AppUtils and sent as the v parameter, so it is empty if a request
	 * were built before initViews ran.
	 */
	private String appVersion = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; Android throws once content has
		// been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.setContentView(R.layout.activity_login);	
		initViews();
	}
	
	private void initViews()
	{
		headText.setText("用户登录");
		appVersion = AppUtils.getAppVersion(this);
		headBack.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		registView.setOnClickListener(this);
		lostPwdView.setOnClickListener(this);
	}
	
	/**
	 * Casts the context to Activity and reports false once finish has begun, so the reply
	 * callbacks skip dismissing a dialog on a closing screen.
	 */
	private boolean isActivityAlive(Context context) {

        if (((Activity) context).isFinishing()) {
            return false;
        } else {
            return true;
        }

    }

	/**
	 * The phone number is sent twice, as username and as telephone, together with the version read
	 * in initViews; the reply fields are read through EncryptedJson lookups by key.
	 */
	private void submit(String username, String pwd) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams ajaxParams = new AjaxParams();
		ajaxParams.put("meraccount", "123");
		ajaxParams.put("method", "123");
		ajaxParams.put("v", appVersion);
		ajaxParams.put("refid", "123");
		ajaxParams.put("secretkey", "123");
		ajaxParams.put("username", username);
		ajaxParams.put("password", pwd);
		ajaxParams.put("lastloginip", "ceshi");
		ajaxParams.put("telephone", username);
		
		finalHttp.get(ApiUrls.userLoginUrl + "?" + ajaxParams.toString(), new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Whether or not the dialog is dismissed, the failure toast uses the application
				// context, which outlives the activity.
				if (isActivityAlive(LoginActivity.this) && loadingDialog != null) {
	        		loadingDialog.dismiss();
		            loadingDialog = null;
		        }
				ToastUtil.showToast(getApplicationContext(), "网络连接异常");
			}

			@Override
			public void onStart() {
				// loading msg
				loadingDialog = LoadingDialog.create(LoginActivity.this);
				loadingDialog.show();
			}

			@Override
			public void onSuccess(Object t) {
				if (isActivityAlive(LoginActivity.this) && loadingDialog != null) {
	        		loadingDialog.dismiss();
		            loadingDialog = null;
		        }
				// Two status levels decide the outcome: Code must be 0000, then Table picks
				// success for 0, unknown user for 1, wrong password for 2, and the server Msg for
				// any other value.
				String resultFlag = EncryptedJson.getEncryptedString(t.toString(), "Code");
				String msg = EncryptedJson.getEncryptedString(t.toString(), "Msg");
				if (resultFlag.equals("0000")) {
					String returnCode = EncryptedJson.getEncryptedString(t.toString(), "Table");
					if (returnCode.equals("0")) { 
						// Only the first userinfo entry is read; if one of its five keys is
						// missing, getString throws and the keys after it are not stored, while
						// the token already is.
						List<JSONObject> objects = EncryptedJson.getEncryptedObjects(t.toString(), "userinfo");
						String token = EncryptedJson.getEncryptedString(t.toString(), "token");
						PreferenceHelper helper = new PreferenceHelper(LoginActivity.this);
						helper.putValue("token", token);
						if (!objects.isEmpty()) {
							try {
								helper.putValue("userid", objects.get(0).getString("telephone"));//telephone
								helper.putValue("truename", objects.get(0).getString("truename"));
								helper.putValue("sex", objects.get(0).getString("sex"));
								helper.putValue("email", objects.get(0).getString("email"));
								helper.putValue("IDcard", objects.get(0).getString("IDcard"));
					        } catch (JSONException e1) {
					            e1.printStackTrace();
					        }
						}
						
						// An absent count reads as 0, so the first successful login stores 1 and
						// the second stores 2.
						int loginCount = helper.getInt("loginCount", 0) + 1; 
						helper.putValue(PreferenceHelper.loginStateKey, "1");
						helper.putValue("loginCount", loginCount);
						// The stored page address joins the token with the saved city, falling
						// back to the fixed city name when none is saved.
						String orderUrl = "http://weixin.busline.example/androidNewAllIndex.php?userid=" + token +  "&cityname=" + helper.getString("city", "青岛");
						SharedPrefsUtil.putPref("url", orderUrl);
						LoginActivity.this.finish();
						
					} else if (returnCode.equals("1")) {
						ToastUtil.showToast(getApplicationContext(), "用户名不存在");
					} else if (returnCode.equals("2")) {
						ToastUtil.showToast(getApplicationContext(), "密码错误");
					} else {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), msg);
				}
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		//返回
		case R.id.head_back:
			finish();
			break;
		case R.id.login_to_regist:
			intent.setClass(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			
			break;
		case R.id.login_lost_pwd:
			intent.setClass(LoginActivity.this, ZhmmActivity1.class);
			startActivity(intent);
			
			break;
		case R.id.login_login:
			String phoneNum = phoneInput.getText().toString();
			String pwd = pwdInput.getText().toString();
			// TextUtils.isEmpty rejects only zero-length text, so an entry of spaces still goes to
			// submit.
			if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(pwd)) {
				ToastUtil.showToast(LoginActivity.this, "请完善登录信息");
				break;
			}
			submit(phoneNum, pwd);
			break;
		
		}
	}
}
