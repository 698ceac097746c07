/*
 * Shows the signed-in user's stored profile (name, sex, email and ID card) in editable fields,
 * sends edits to the user-edit endpoint, and offers logout. initView fills the fields from
 * PreferenceHelper. The save button runs submit, which copies the fields into the member strings
 * through readInputs, checks the ID card with AppUtils.validateIdCard and sends a GET request. The
 * success callback reads those same member strings to write the new values back to preferences, so
 * the values captured at submit time are the ones stored. Logout clears the login keys and closes
 * the screen.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.web.SharedPrefsUtil;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;

import java.text.ParseException;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class MinePersonalInfActivity extends FinalActivity implements View.OnClickListener {

    @ViewInject(id = R.id.head_back)
    private TextView headBack;

    @ViewInject(id = R.id.head_text)
    private TextView headText;

    @ViewInject(id = R.id.mine_per_inf_name)
    private EditText nameInput;

    @ViewInject(id = R.id.mine_per_inf_sex)
    private EditText sexInput;

    @ViewInject(id = R.id.mine_per_inf_email)
    private EditText emailInput;

    @ViewInject(id = R.id.mine_per_inf_sfz)
    private EditText idCardInput;

    @ViewInject(id = R.id.mine_per_inf_quit)
    private Button quitButton;

    @ViewInject(id = R.id.mine_per_inf_save)
    private Button saveButton;


    /**
     * Phone number from the launching intent's "username" extra; it is sent as the telephone
     * parameter and never shown in a field.
     */
    private String telephone;
    /**
     * These four are set by readInputs just before the request and read again in onSuccess to
     * update preferences.
     */
    private String trueName;
    private String sex;
    private String email;
    private String idCard;
    /**
     * Filled from AppUtils.getVersionName in initView and sent as the "v" parameter.
     */
    private String version = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because requestWindowFeature cannot be called once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.yao_mine_person_info);
        initView();
    }

    /**
     * 页面初始化
     */
    private void initView() {
        headBack.setOnClickListener(this);
        headText.setText("个人信息");
        quitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);


        version = AppUtils.getVersionName(this);

        //获取用户登录信息
        telephone = getIntent().getStringExtra("username");
        PreferenceHelper prefs = new PreferenceHelper(this);
        String email = prefs.getString("email", "");

        String truename = prefs.getString("truename", "");
        String idcard = prefs.getString("IDcard", "");
        String sex = prefs.getString("sex", "");
        // A stored value that is empty or the literal text "null" counts as missing, so the field
        // gets no text and shows a hint; otherwise the stored value is shown. The same test is
        // applied to each of the four fields.
        if (email.equals("") || email.equals("null")) {
            emailInput.setHint("邮箱");
        } else {
            emailInput.setText(email);
        }
        if (truename.equals("") || truename.equals("null")) {

            nameInput.setHint("姓名");
        } else {
            nameInput.setText(prefs.getString("truename", ""));
        }
        if (idcard.equals("") || idcard.equals("null")) {

            idCardInput.setHint("身份证");
        } else {
            idCardInput.setText(prefs.getString("IDcard", ""));
        }
        if (sex.equals("") || sex.equals("null")) {

            sexInput.setHint("性别");
        } else {
            sexInput.setText(prefs.getString("sex", ""));
        }
    }

    /**
     * 提交的时候获取
     */
    private void readInputs() {
        // Each field is trimmed, so input of only spaces becomes an empty string and is sent as
        // such; only the ID card is validated.
        sex = sexInput.getText().toString().trim();
        idCard = idCardInput.getText().toString().trim();
        trueName = nameInput.getText().toString().trim();
        email = emailInput.getText().toString().trim();
    }

    /**
     * 提交个人信息修改
     */
    private void submit() {

        readInputs();
        try {
            // validateIdCard returns a message, and the request goes out only when it equals the
            // exact text below; any other message is shown to the user as a toast. A
            // ParseException from the check skips the request and only prints a stack trace.
            String checkMsg = AppUtils.validateIdCard(idCard);
            if (checkMsg.equals("合法的身份证号")) {
                FinalHttp finalHttp = new FinalHttp();
                AjaxParams params = new AjaxParams();
                params.put("meraccount", "123");
                params.put("method", "123");
                params.put("v", version);
                params.put("refid", "123");
                params.put("secretkey", "123");
                params.put("sex", sex);
                params.put("idcard", idCard);
                params.put("truename", trueName);
                params.put("email", email);
                params.put("telephone", telephone);
                // The parameters are appended to the URL as a query string, so every value,
                // including the ID card, travels in the GET request line.
                finalHttp.get(ApiUrls.userEditUrl + "?" + params.toString(), new AjaxCallBack<Object>() {


                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                    @Override
                    public void onSuccess(Object t) {
                        // The response text is parsed through EncryptedJson and its "Table" value
                        // is read; "0" means the edit was accepted.
                        String result = EncryptedJson.getEncryptedString(t.toString(), "Table");
                        if (result.equals("0")) {

                            //改变本地数据的值
                            PreferenceHelper prefs = new PreferenceHelper(MinePersonalInfActivity.this);
                            prefs.putValue("truename", trueName);
                            prefs.putValue("sex", sex);

                            prefs.putValue("email", email);
                            prefs.putValue("IDcard", idCard);

                            ToastUtil.show(getApplicationContext(), "操作成功");
                            finish();
                        } else {
                            ToastUtil.show(getApplicationContext(), "操作失败");
                        }
                    }
                });

            } else {
                ToastUtil.show(getApplicationContext(), checkMsg);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.mine_per_inf_quit:
                PreferenceHelper prefs = new PreferenceHelper(
                        getApplicationContext());
                // Logging out sets the login-state key to "0" and drops the token and user id,
                // while profile keys such as truename and email stay in preferences.
                prefs.putValue(PreferenceHelper.loginStateKey, "0");

                prefs.remove("token");
                prefs.remove("userid");

                // Resets the saved "url" preference to a fixed page address whose userid is empty
                // and whose city is fixed.
                SharedPrefsUtil.putPref("url",
                        "http://weixin.transit.example/androidNewAllIndex.php?userid=&cityname="
                                + "青岛");
                finish();
                break;
            case R.id.mine_per_inf_save:

                submit();

                break;
            default:
                break;
        }
    }

}
