/*
 * Shows the about screen with the installed version name and four entries, and runs the app's
 * update check. Tapping the version entry first makes sure external-storage write permission is
 * granted, then checkVersion queries the version-check endpoint with FinalHttp and copies the
 * first "Table" object's fields into the activity's fields. The callback then posts message 3 to
 * the handler, which compares serverVersionId with currentVersionCode. A newer or different
 * version either opens a confirmation dialog when updateType is "N", or starts UpdateService at
 * once. initViews must run before any check, because it fills deviceId, which the request sends.
 */
package com.example.newjowinway;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.app.ActivityHolder;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtil;
import com.example.app.ToastUtil;
import com.example.widgets.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves the back button and all four entries, and the activity also receives
 * the permission result that resumes the version check.
 */
public class MineAboutJowinActivity extends FinalActivity implements View.OnClickListener {

    @ViewInject(id = R.id.head_text)
    private TextView titleText;
    @ViewInject(id = R.id.mine_about_version)
    private TextView versionText;
    @ViewInject(id = R.id.head_back)
    private TextView backButton;
    @ViewInject(id=R.id.mine_ab_gg)
    private LinearLayout mine_ab_gg;
    @ViewInject(id=R.id.mine_ab_help)
    private LinearLayout mine_ab_help;
    @ViewInject(id=R.id.mine_ab_version)
    private LinearLayout mine_ab_version;
    @ViewInject(id=R.id.mine_ab_kf)
    private LinearLayout mine_ab_kf;
    /**
     * Created in onCreate, so it runs on the main thread; its only message is what==3, posted by
     * the version-check callback after the response fields are stored.
     */
    private Handler handler;
	private String serverVersionId;
	private String updateType;
	/**
	 * Static and public, so it is shared by every instance; it holds 0 until checkVersion first
	 * reads the package versionCode.
	 */
	public static int currentVersionCode;
	private String updateContent;
	private String downloadUrl;
	private String loginExpireDate;
	private String serverTime;
	private String packageSize;
	private String deviceId = "";
	/**
	 * Each extra becomes its own one-entry map, e.g. extras {a:"x", b:"y"} give [{a=x}, {b=y}];
	 * Bundle.getString yields null for non-String values.
	 */
	private List<Map<String,String>> extrasList = new ArrayList<Map<String,String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.yao_mine_about);
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==3){
					try {
						// Any difference counts as an update, e.g. server "12" vs local 11 updates
						// and "11" vs 11 shows the up-to-date toast; a null or non-numeric
						// serverVersionId throws and lands in the catch below.
						if(Integer.parseInt(serverVersionId) != currentVersionCode){
							// Only "N" asks the user first; any other updateType, including null,
							// starts the download without asking.
							if("N".equals(updateType))
							{
								showUpdateDialog();
							}else
							{
								startUpdateService();
							}
						}
						else{
							ToastUtil.show(MineAboutJowinActivity.this,"当前已是最新版本");
						}
					} catch (Exception e) {
						ToastUtil.show(MineAboutJowinActivity.this,"网络连接异常");
					}
				}
			}
		};
        readIntentExtras();
        initViews();
    }
    
    protected void showUpdateDialog(){
    	
    	// The dialog text is updateContent from the last check; the cancel listener is empty, so
    	// declining starts nothing.
    	new DialogBuilder(this).init().setTitle("版本升级？").setMessage(updateContent)
		.setPositiveButton("确定", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startUpdateService();
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		}).show();
    }
    
    protected void startUpdateService(){
    	// Publishes this activity through the static ActivityHolder.activity field before the
    	// service is started.
    	ActivityHolder.activity = this;
		Intent intent = new Intent(this, UpdateService.class);
		intent.putExtra("app_name", "示例巴士");
		// downloadUrl is whatever the last successful parse stored, and null if none did.
		intent.putExtra("url", downloadUrl);
		Log.i("www", "版本升级数据"+downloadUrl);
		startService(intent);
    }

    private void readIntentExtras() {
        // getExtras returns null when the activity is launched without extras, as MineActivity
        // does, so the list stays empty then.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                Map<String,String> entry = new HashMap<String,String>();
                entry.put(key,value);
                extrasList.add(entry);
            }
        }

    }

    private void initViews() {
        titleText.setText("关于示例巴士");
		// Must be set before checkVersion, which sends deviceId as the "v" parameter.
		deviceId = AppUtils.getDeviceId(this);
        versionText.setText("当前版本号:" + getVersionName());
        backButton.setOnClickListener(this);
        mine_ab_gg.setOnClickListener(this);
        mine_ab_help.setOnClickListener(this);
        mine_ab_version.setOnClickListener(this);
        mine_ab_kf.setOnClickListener(this);
    }

    /**
     * Returns "" when the package lookup fails, so the label then shows only its prefix.
     */
    public String getVersionName() {
        String versionName = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
	
	@SuppressLint("ShowToast") private void checkVersion(){
		/*
		 * 判断网络连接
		 */
		if (! NetworkUtil.isNetworkConnected(getApplicationContext())) {
			ToastUtil.show(getApplicationContext(), "网络连接失败!");
			return;
		}

        PackageManager pm = getApplicationContext().getPackageManager();  
        PackageInfo pinfo = null;
		try {
			pinfo = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
         
        // The integer versionCode, not the versionName shown on screen, is what gets compared with
        // the server's version_id.
        currentVersionCode = pinfo.versionCode;
        AjaxParams params = new AjaxParams();
        FinalHttp fh = new FinalHttp();
        params.put("meraccount", "123");
        params.put("method", "123");
        params.put("v", deviceId);
        params.put("refid", "123");
        params.put("secretkey", "123");
        params.put("h_type", "1");
        params.put("version_id", currentVersionCode+"");
        
        // The parameters are appended to the URL as a query string; the request is asynchronous,
        // so checkVersion returns before any field is filled.
        fh.get(ApiUrls.appVersionCheckUrl+"?"+ params.toString(), new AjaxCallBack<Object>() {
        	
			@Override
			public void onSuccess(Object t) {
				if(!"".equals(t.toString()) && t != null){
					// Only the first object of the decoded "Table" array is used.
					List<JSONObject> verInfo = EncryptedJson.getEncryptedObjects(t.toString(),"Table");
					if(!verInfo.isEmpty()){
						JSONObject obj = verInfo.get(0);
						try {
							// getString throws at the first missing key, and every field after it
							// keeps its previous value; serverVersionId is read last, so any
							// missing key leaves it unchanged.
							downloadUrl = obj.getString("downloadurl");
	        				updateContent = obj.getString("update_content");
	        				loginExpireDate = obj.getString("loginexpdate");
	        				updateType = obj.getString("updatetype");
	        				serverTime = obj.getString("servertime");
	        				packageSize = obj.getString("size");
	        				serverVersionId = obj.getString("version_id");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Sent even when verInfo is empty, so the handler then works with whatever the
					// fields already hold.
					handler.sendEmptyMessage(3);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				
			}
			
		});
	}

    @Override
    public void onClick(View v) {
        /* 目标Activity */
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.mine_ab_gg: //公告
                intent.setClass(this, GongGaoActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ab_help://帮助
                intent.setClass(getApplicationContext(), HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.mine_ab_version: //版本
                // Request code 1 links this request to onRequestPermissionsResult, which starts
                // checkVersion once permission is granted; without permission the check is never
                // started from here.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                }else{
					checkVersion();
				}
                break;
            case R.id.mine_ab_kf:   //客服
                intent.setClass(this, KfServiceActivity.class);
                startActivity(intent);
                break;
            case R.id.head_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
            {
                // An empty grantResults means the request was interrupted, and it is treated like
                // a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkVersion();
                } else {
                    ToastUtil.show(this, "请在设置中打开APP权限。");
                }
                return;
            }
        }
        // Only request codes other than 1 reach the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
