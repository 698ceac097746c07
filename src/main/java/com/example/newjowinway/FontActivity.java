/*
 * Shows a splash screen for three seconds and then opens MainActivity, using a server-provided
 * image when one is available. With no network it toasts and starts the delayed jump at once;
 * otherwise loadSplash requests the splash data. On failure, an empty body or an empty Table,
 * loadSplash sends message 3 to splashHandler, which schedules the same jump; on a usable row it
 * loads the "splashpic" URL into the ImageView and starts its own jump. Each jump runs on a new
 * Thread that sleeps 3000 ms, then calls startActivity and finish.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;

import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.NetworkUtil;
import com.example.app.ToastUtil;

import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

public class FontActivity extends Activity {

	private ImageView splashImage;// 启动画面
	private Bitmap splashBitmap = null;
	private String splashUrl;
	
	private Handler splashHandler;
	private String appVersion = "";

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fontpage);

		appVersion = AppUtils.getAppVersion(this);

		splashImage = (ImageView) findViewById(R.id.fontpage_iv);

		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			ToastUtil.show(this, "网络链接失败！");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
						startActivity(new Intent(FontActivity.this,
								MainActivity.class));
						finish();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		} else {
			loadSplash();
		}
		
		// splashHandler is assigned after loadSplash has started, so the request callbacks rely on
		// it being set before the response arrives.
		splashHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				// Message 3 means no image: wait three seconds, then go to MainActivity.
				case 3:
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(3000);
								startActivity(new Intent(FontActivity.this,
										MainActivity.class));
								finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				// Message 4 first puts splashBitmap into the ImageView and then schedules the same
				// three-second jump.
				case 4:
					splashImage.setImageBitmap(splashBitmap);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// 休眠3秒
								Thread.sleep(3000);
								// 从闪屏界面跳转到首界面
								startActivity(new Intent(FontActivity.this,
										MainActivity.class));
								finish();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				}
			}
		};
	}

	private void loadSplash() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		FinalHttp http = new FinalHttp();

		// Prints the full request URL, with every query parameter, to standard output.
		System.out.println(ApiUrls.splashScreenUrl + "?" + params.toString());

		http.get(ApiUrls.splashScreenUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						splashHandler.sendEmptyMessage(3);
					}

					@Override
					public void onSuccess(Object o) {
						// An empty body goes on to MainActivity without a splash image.
						if (o == null || "".equals(o.toString())) {
							splashHandler.sendEmptyMessage(3);
							return;
						}
						List<JSONObject> data = EncryptedJson
								.getEncryptedObjects(o.toString(), "Table");
						if (data.isEmpty()) {
							splashHandler.sendEmptyMessage(3);
						} else {
							// Only the first row is used; a missing "splashpic" key throws
							// JSONException, and the catch falls back to message 3.
							JSONObject item = data.get(0);
							try {
								splashUrl = item.getString("splashpic");
								FinalBitmap.create(FontActivity.this).display(splashImage,
										splashUrl);
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											// 休眠3秒
											Thread.sleep(3000);
											// 从闪屏界面跳转到首界面
											startActivity(new Intent(FontActivity.this,
													MainActivity.class));
											finish();
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
							} catch (Exception e) {
								e.printStackTrace();
								splashHandler.sendEmptyMessage(3);
							}
						}
					}
				});
	}

}
