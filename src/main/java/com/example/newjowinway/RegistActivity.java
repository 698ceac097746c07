/*
 * Registers a new account by phone number in three steps. An image captcha is fetched from the
 * server when the screen opens, and its id and code are kept. The user's typed image code must
 * match that code before an SMS code is requested, which also locks the send button for a
 * 60-second countdown. Registering checks the fields, the password rule, the confirmation and the
 * agreement box, then submits everything with the SMS code. On success it opens LoginActivity and
 * finishes.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.CaptchaLoader;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtil;
import com.example.app.PreferenceHelper;
import com.example.app.RequestParamsBuilder;
import com.example.app.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 注册
 */
public class RegistActivity extends FinalActivity implements View.OnClickListener {
	/**
	 * The annotation binds each field to its view by id. initViews then sets this activity as the
	 * click listener on the views that act, so their clicks arrive in onClick.
	 */
	@ViewInject(click = "btnClick", id = R.id.head_text)
	TextView headText;
	@ViewInject(click = "btnClick", id = R.id.head_back)
	TextView headBack;

	@ViewInject(click = "btnClick", id = R.id.regist_et_phone)
	EditText phoneEdit;
	@ViewInject(click = "btnClick", id = R.id.register_checkbox_zhuce)
	CheckBox agreeCheckBox;
	@ViewInject(click = "btnClick", id = R.id.register_lkxz)
	TextView agreementText;

	@ViewInject(click = "btnClick", id = R.id.regist_et_pwd)
	EditText pwdEdit;
	@ViewInject(click = "btnClick", id = R.id.regist_et_pwd1)
	EditText pwdConfirmEdit;

	@ViewInject(click = "btnClick", id = R.id.regist_to_regist)
	TextView registButton;

	@ViewInject(click = "btnClick", id = R.id.regist_yzm)
	EditText captchaEdit;

	@ViewInject(click = "btnClick", id = R.id.regist_send)
	TextView sendCodeButton;

	@ViewInject(click = "btnClick", id = R.id.wndcaptcha_text)
	EditText imageCodeEdit;

	@ViewInject(click = "btnClick", id = R.id.wndcaptcha_image)
	ImageView imageCodeView;
	
	/**
	 * Replaced in initViews by AppUtils.getMacAddress(). It is sent both in the SMS request's
	 * User-Agent and as "membermac" on submit.
	 */
	String deviceMac = "Unreachable";

	private String phone;
	private String password;
	private String passwordConfirm;
	private String captcha;
	private SmsCountDown smsTimer;
	/**
	 * Set only by a successful loadCaptcha response. Both captchaId and captchaCode are checked
	 * before an SMS code may be sent, and both are sent along with that request.
	 */
	private String captchaId;
	private String captchaCode;
	/**
	 * Read from preferences and sent as the "origin" field with a "T" prefix.
	 */
	private String city;
	private String deviceId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_regist);
		initViews();
		loadCaptcha();
	}

	private void initViews() {
		headText.setText("用户注册");
		deviceId = AppUtils.getDeviceId(this);
		PreferenceHelper pref = new PreferenceHelper(this);
		city = pref.getString("city", city); // 当前城市
		imageCodeView.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		headBack.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		// Runs for 60000 ms with a tick every 1000 ms, so the send button counts down about one
		// second per tick until onFinish re-enables it.
		smsTimer = new SmsCountDown(60000, 1000);
		deviceMac = AppUtils.getMacAddress();
	}

	/*
	 * 加载验证码
	 */
	private void loadCaptcha() {
		// No request-specific parameters; RequestParamsBuilder adds whatever common ones it
		// builds.
		Map<String, String> params = new HashMap<String, String>();
		AjaxParams requestParams = RequestParamsBuilder.buildRequestParams(this,
				params);
		FinalHttp fh = new FinalHttp();
		System.out.println("图片获取" + ApiUrls.imageCreateUrl + "?" + requestParams.toString());

		fh.get(ApiUrls.imageCreateUrl + "?" + requestParams.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						String jsonData = t.toString();
						// The response's "Table" rows are read through EncryptedJson, and only the
						// first row supplies the id and the code text.
						List<JSONObject> records = EncryptedJson
								.getEncryptedObjects(jsonData, "Table");
						// An empty result or a parse error keeps the previous captcha and image,
						// because the exception is swallowed.
						if (!records.isEmpty()) {
							try {
								// The code text arrives as plain data and is drawn locally into a
								// bitmap. It is also kept for the case-insensitive comparison in
								// onClick.
								captchaId = records.get(0).getString("id");
								captchaCode = records.get(0).getString("strnum");
								// 生成验证码图片
								Bitmap image = CaptchaLoader.getInstance().createBitmap(captchaCode);
								// 加载图像
								imageCodeView.setImageBitmap(image);
							} catch (Exception e) {
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.head_back:
			finish();
			break;
		case R.id.regist_send:
			// Fields are re-read from the inputs on every click, so each check uses the current
			// text.
			readInputs();
			String imageCode = imageCodeEdit.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(getApplicationContext(), "填写不正确，请核对手机号码");
			} else if (TextUtils.isEmpty(captchaId) || TextUtils.isEmpty(captchaCode)) {
				ToastUtil.show(getApplicationContext(), "图片验证码不能为空，请重新输入");
			} else if (TextUtils.isEmpty(imageCode)) {
				ToastUtil.show(getApplicationContext(), "图片验证码不能为空，请重新输入");
			} else if (!imageCode.equalsIgnoreCase(captchaCode)) {
				ToastUtil.show(getApplicationContext(), "图片验证码输入错误，请重新输入");
			} else {
				sendSmsCode();
			}
			break;
		// 刷新验证码
		case R.id.wndcaptcha_image:
			// Tapping the image fetches a new captcha, which replaces captchaId and captchaCode.
			loadCaptcha();
			break;
		// 注册点击事件
		case R.id.regist_to_regist:
			readInputs();
			// The confirmation field is not part of this emptiness check. An empty confirmation
			// fails at the equality step below instead.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(captcha)) {
				ToastUtil.show(getApplicationContext(), "注册信息不完整");// 提示
			} else if (!AppUtils.isValidPassword(password)) {
				ToastUtil.show(getApplicationContext(), "请输入8-20位的同时包含数字和字母密码");// 提示
			} else if (!password.equals(passwordConfirm)) {
				ToastUtil.show(getApplicationContext(), "两次输入的密码不一致");// 提示
			} else if (!agreeCheckBox.isChecked()) {
				ToastUtil.show(getApplicationContext(), "请阅读并同意旅客注册须知");
			} else {
				submit();
			}
			break;
		// 旅客注册须知
		case R.id.register_lkxz:
			Intent intent = new Intent(this, AllXzActivity.class);
			intent.putExtra("icon", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/*
	 * 发送验证码
	 */
	private void sendSmsCode() {
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.show(this, "网络链接失败!");
			return;
		}
		// The countdown starts before the request is sent, so the button stays locked for 60
		// seconds even if sending fails. The network check above returns before this, so it does
		// not start the timer.
		smsTimer.start(); // 启动倒计时
		Map<String, String> params = new HashMap<String, String>();// 封装请求参数
		params.put("id", captchaId);
		params.put("strnum", captchaCode);
		params.put("telephone", phone);

		AjaxParams requestParams = RequestParamsBuilder.buildRequestParams(this,
				params);

		FinalHttp fh = new FinalHttp();
		// The User-Agent joins a fixed prefix, the device MAC, the model and the Android release
		// with "+".
		fh.configUserAgent("JowinWay+" + deviceMac + "+" + Build.MODEL + "+" + Build.VERSION.RELEASE);
		System.out.println("短信验证码接口" + ApiUrls.verifyCodeRegUrl + "?" + requestParams.toString());
		fh.get(ApiUrls.verifyCodeRegUrl + "?" + requestParams.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						String jsonData = t.toString();
						String applyCode = EncryptedJson.getEncryptedString(jsonData, "Code");
						// "0000" means the code was sent; for any other code the server's "Msg"
						// text is shown.
						if (applyCode.equals("0000")) {
							ToastUtil.show(RegistActivity.this, "发送成功");
						} else {
							String msg = EncryptedJson.getEncryptedString(jsonData, "Msg");
							ToastUtil.show(RegistActivity.this, msg);
						}
					}

					// 网络连接失败时响应数据
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						ToastUtil.show(RegistActivity.this, "加载失败!");
					}
				});
	}

	/**
	 * 提交服务器
	 */
	private void submit() {
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.show(this, "网络链接失败!");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();// 封装请求参数

		params.put("username", phone);
		params.put("password", password);
		// For example, a stored city of 青岛 is sent as "T青岛".
		params.put("origin", "T" + city);
		params.put("marketingid", "T");
		params.put("telephone", phone);
		params.put("membermac", deviceMac);
		// The SMS code is read from the input again here; it is the same text that readInputs
		// stored in captcha.
		params.put("verifycode", captchaEdit.getText().toString().trim());
		AjaxParams requestParams = RequestParamsBuilder.buildRequestParams(
				this, params);

		FinalHttp fh = new FinalHttp();
		fh.get(ApiUrls.userInsertUrl + "?" + requestParams.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						String jsonData = t.toString();
						String applyCode = EncryptedJson.getEncryptedString(jsonData, "Code");
						String msg = EncryptedJson.getEncryptedString(jsonData, "Msg");
						// "0000" is success. 2001, 2000, 3000 and 1000 have fixed messages, and
						// any other code shows the server's "Msg".
						if (applyCode.equals("0000")) {
							ToastUtil.show(getApplicationContext(), "注册成功");
							Intent intent = new Intent();
							intent.setClass(RegistActivity.this,
									LoginActivity.class);
							// CLEAR_TOP removes any activities above an existing LoginActivity in
							// the task, so Back from login does not return to registration.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						} else {
							if (applyCode.equals("2001")) {
								ToastUtil.show(RegistActivity.this, "用户名已存在");
							} else if (applyCode.equals("2000")) {
								ToastUtil.show(getApplicationContext(), "验证码验证失败");
							} else if (applyCode.equals("3000")) {
								ToastUtil.show(getApplicationContext(), "验证码错误");
							} else if (applyCode.equals("1000")) {
								ToastUtil.show(getApplicationContext(), "请求参数非法");
							} else {

								ToastUtil.show(getApplicationContext(), msg);
							}
						}
					}

					// 网络连接失败时响应数据
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network failure shows the same text as server code 1000.
						ToastUtil.show(getApplicationContext(), "请求参数非法");
					}
				});
	}

	/**
	 * While it runs, the send button is unclickable and shows the remaining seconds. onFinish
	 * restores the label and makes the button clickable again.
	 */
	private class SmsCountDown extends CountDownTimer {
		public SmsCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendCodeButton.setText("发送验证码");
			sendCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeButton.setClickable(false);
			// Integer division gives whole seconds, e.g. 45300 ms left shows "45秒".
			sendCodeButton.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	/*
	 * 读取输入框数据
	 */
	private void readInputs() {
		// All inputs are trimmed, so input made only of spaces counts as empty in the checks.
		phone = phoneEdit.getText().toString().trim();
		password = pwdEdit.getText().toString().trim();
		captcha = captchaEdit.getText().toString().trim();
		passwordConfirm = pwdConfirmEdit.getText().toString().trim();
	}
}
