/*
 * A password-recovery screen: the user passes a picture captcha, has a verification code sent to
 * the phone, then sets a new password. onCreate fetches a picture captcha and keeps its id and
 * text in fields. Tapping send checks the typed text against the stored text locally; only then
 * does sendCode ask the server to send the phone code and start a 60-second countdown on the
 * button. Submit checks the form and sends the phone, new password and code, and success closes
 * the screen. getValues reads the inputs into fields before each check, and both requests reuse
 * the deviceId set in initView.
 */
package com.example.newjowinway;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.CaptchaLoader;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtil;
import com.example.app.RequestParamsBuilder;
import com.example.app.ToastUtil;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class ZhmmActivity1 extends FinalActivity implements View.OnClickListener {

    /**
     * FinalActivity's view injection fills these fields from the given ids, and initView reads
     * them only after the layout is set.
     */
    @ViewInject(id = R.id.head_back)
    private TextView mBackView;
    @ViewInject(id = R.id.head_text)
    private TextView mHeadTitle;
    @ViewInject(id = R.id.zhmm_et_phone)
    private EditText mPhoneView;
    @ViewInject(id = R.id.zhmm_et_pwd1)
    private EditText mPwd;
    @ViewInject(id = R.id.zhmm_et_pwd2)
    private EditText mPwd2;
    @ViewInject(id = R.id.zhmm_yzm)
    private EditText mInputCode;
    @ViewInject(id = R.id.zhmm_send_yzm)
    private TextView mSendCode;
    @ViewInject(id = R.id.zhmm_submit)
    private Button mCommit;
    @ViewInject(click = "btnClick", id = R.id.wndcaptcha_text)
    EditText captchaInput;
    @ViewInject(click = "btnClick", id = R.id.wndcaptcha_image)
    ImageView captchaImage;
    /**
     * Snapshots of the form taken by getValues; validation and both requests read these, not the
     * live views.
     */
    private String phone;
    private String pwd;
    private String pwd2;
    private String verify;
    /**
     * Id and text of the current picture captcha, replaced on each successful getCode; the text is
     * both drawn into the image and compared with the user's entry.
     */
    private String captchaId;
    private String captchaCode;
    /**
     * Empty until initView reads the device id, then sent as the v parameter.
     */
    private String deviceId = "";
    private SendCodeTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 请求窗口功能
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 使用Activity布局
        super.setContentView(R.layout.zhmm01);
        // 初始化布局
        initView();
        // The first picture captcha loads as soon as the screen opens; until it arrives, captchaId
        // and captchaCode stay null and send is refused.
        getCode();
    }

    /**
     * Runs after the layout is set because it dereferences injected views; it creates the
     * countdown once, so every send reuses the same timer.
     */
    private void initView() {
        // 获取设备ID
        deviceId = AppUtils.getDeviceId(this);
        // Image clicks go to this activity's onClick, which reloads the captcha.
        captchaImage.setOnClickListener(this);
        // 监听事件
        mBackView.setOnClickListener(this);
        mSendCode.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        // 设置标题
        mHeadTitle.setText("找回密码");
        // 倒计时60秒，每秒刷新一次
        timer = new SendCodeTimer(60000, 1000);
    }

    private void getCode() {
        // 网络请求参数
        AjaxParams params = RequestParamsBuilder.buildRequestParams(this,
                new HashMap<String, String>());
        // The query string comes from RequestParamsBuilder with no extra keys; only success is
        // handled here, so a failed load leaves the old captcha.
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(ApiUrls.imageCreateUrl + "?" + params.toString(),
                new AjaxCallBack<Object>() {
                    public void onSuccess(Object t) {
                        List<JSONObject> list = EncryptedJson.getEncryptedObjects(
                                t.toString(), "Table");
                        // An empty Table leaves the captcha as it was; errors while reading the
                        // fields or building the bitmap are dropped.
                        if (!list.isEmpty()) {
                            try {
                                captchaId = list.get(0).getString("id");
                                captchaCode = list.get(0).getString("strnum");
                                // The bitmap is drawn locally from the returned text rather than
                                // downloaded.
                                Bitmap bitmap = CaptchaLoader.getInstance().loadBitmap(captchaCode);
                                captchaImage.setImageBitmap(bitmap);
                            } catch (Exception e) {
                            }
                        }
                    };
                });
    }

    // 获取输入框的值
    private void getValues() {
        // Trimmed, so input made only of spaces counts as empty in the checks.
        phone = mPhoneView.getText().toString().trim();
        pwd = mPwd.getText().toString().trim();
        pwd2 = mPwd2.getText().toString().trim();
        verify = mInputCode.getText().toString().trim();
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // Without a network the countdown is not started and nothing is sent.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.show(getApplicationContext(), "网络连接异常");
            return;
        }
        // The countdown begins before the reply arrives and keeps running even if the request
        // fails, so the button stays locked for the full 60 seconds.
        timer.start();
        // 网络请求参数
        AjaxParams params = new AjaxParams();
        // 固定参数
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", deviceId);
        params.put("refid", "123");
        // 商户密钥信息
        params.put("secretkey", "123");
        // 自定义参数
        params.put("telephone", phone);
        // phone must already hold the current input, which onClick ensures by calling getValues
        // first; the captcha id and text let the server check the picture code too.
        params.put("id", captchaId);
        params.put("strnum", captchaCode);

        FinalHttp finalHttp = new FinalHttp();
        finalHttp.get(ApiUrls.verifyCodeForgetPwdUrl + "?" + params.toString(),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        String code = EncryptedJson.getEncryptedString(t.toString(),
                                "Code");
                        // 0000 is the only code treated as success; any other code shows the
                        // server's Msg text.
                        if (code.equals("0000")) {
                            ToastUtil.show(ZhmmActivity1.this, "发送成功");
                        } else {
                            String msg = EncryptedJson.getEncryptedString(t.toString(),
                                    "Msg");
                            ToastUtil.show(ZhmmActivity1.this, msg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        ToastUtil.show(getApplicationContext(), "网络连接异常");
                    }

                });
    }

    //点击事件
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            // 刷新图片验证码
            case R.id.wndcaptcha_image:
                getCode();
                break;
            // 发送验证码
            case R.id.zhmm_send_yzm:
                getValues();
                // The typed picture code is read directly here rather than through getValues.
                String inputCode = captchaInput.getText().toString().trim();
                // Checks run in order and only the first failure is shown: phone, captcha loaded,
                // captcha typed, then a case-insensitive match, so typing aB3x passes against
                // AB3X.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(getApplicationContext(), "填写不正确，请核对手机号码");
                } else if (TextUtils.isEmpty(captchaId) || TextUtils.isEmpty(captchaCode)) {
                    ToastUtil.show(getApplicationContext(), "图片验证码不能为空，请重新输入");
                } else if (TextUtils.isEmpty(inputCode)) {
                    ToastUtil.show(getApplicationContext(), "图片验证码不能为空，请重新输入");
                } else if (!inputCode.equalsIgnoreCase(captchaCode)) {
                    ToastUtil.show(getApplicationContext(), "验证码输入错误，请重新输入");
                } else {
                    sendCode();
                }
                break;
            // 提交
            case R.id.zhmm_submit:
                // 获取输入框的值
                getValues();
                // 输入验证
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)
                        || TextUtils.isEmpty(pwd2) || TextUtils.isEmpty(verify)) {
                    ToastUtil.show(getApplicationContext(), "请完善提交信息");
                } else if (!pwd.equals(pwd2)) {
                    // 判断两次输入的密码是否一致
                    ToastUtil.show(getApplicationContext(), "两次密码输入不一致");
                } else if (AppUtils.isValidPassword(pwd)) {
                    // 判断是否合法密码
                    submit();
                } else {
                    // AppUtils.isValidPassword alone decides validity; this message is shown
                    // whenever it returns false.
                    ToastUtil.show(getApplicationContext(), "请输入8-20位的同时包含数字和字母密码");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交
     */
    private void submit() {
        // Same network guard as sendCode, so nothing is sent offline.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            ToastUtil.show(getApplicationContext(), "网络连接异常");
            return;
        }
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();

        // 固定参数
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", deviceId);
        params.put("refid", "123");
        // 商户密钥信息
        params.put("secretkey", "123");

        // 自定义参数
        params.put("telephone", phone);
        // The client only requires the verification code to be non-empty; the server checks its
        // value.
        params.put("newpassword", pwd);
        params.put("verifycode", verify);
        finalHttp.get(ApiUrls.userPwdForgetEditUrl + "?" + params.toString(),
                new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        String code = EncryptedJson.getEncryptedString(t.toString(),
                                "Code");
                        String errorMsg = EncryptedJson.getEncryptedString(
                                t.toString(), "Msg");
                        // Only 0000 counts as success and closes the screen; 2001, 2000, 3000 and
                        // 1000 get fixed messages, and any other code shows the server's Msg.
                        if (code.equals("0000")) {
                            ToastUtil.show(getApplicationContext(), "修改成功");
                            finish();
                        } else if (code.equals("2001")) {
                            // 用户名不存在
                            ToastUtil.show(getApplicationContext(), "用户名不存在");
                        } else if (code.equals("2000")) {
                            // 验证码验证失败
                            ToastUtil.show(getApplicationContext(), "验证码验证失败");
                        } else if (code.equals("3000")) {
                            // 验证码错误
                            ToastUtil.show(getApplicationContext(), "验证码错误");
                        } else if (code.equals("1000")) {
                            // 请求参数非法
                            ToastUtil.show(getApplicationContext(), "请求参数非法");
                        } else {
                            ToastUtil.show(getApplicationContext(), errorMsg);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // Transport failures show the same text as code 1000.
                        ToastUtil.show(getApplicationContext(), "请求参数非法");
                    }
                });
    }

    /**
     * 使用CountDownTimer实现获取验证码按钮的状态
     */
    private class SendCodeTimer extends CountDownTimer {
        /**
         * Created once in initView with a 60000 ms span and a 1000 ms step.
         */
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // 分别为millisInFuture 总长度和countDownInterval
            // 每次的时间间隔,都是ms为单位
        }

        @Override
        public void onFinish() {
            // When time runs out, the label and clickability are restored so a new code can be
            // requested.
            mSendCode.setText("发送验证码");
            mSendCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Clickability is cleared on every tick; the label shows whole seconds left, so 59400
            // ms reads 59.
            mSendCode.setClickable(false);
            mSendCode.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
