/*
 * Launch screen that checks a stored first-run flag and moves on. On the first run it goes to
 * WelcomeActivity and records that the app has run; on later runs it goes to FontActivity. The
 * choice is made in onCreate and carried out by posting a message to the handler.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.app.PreferenceHelper;

/**
 * @title 启动页
 */
public class SplashActivity extends Activity {
	private PreferenceHelper prefs;
	/**
	 * Created on the main thread, so the message is handled after onCreate returns. Code 11 means
	 * first run and 22 means a later run.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 应用首次运行
			case 11:
				Intent intent = new Intent();
				intent.setClass(SplashActivity.this, WelcomeActivity.class);
				// The flag is saved before leaving, so every later launch takes the 22 branch.
				prefs.putValue(PreferenceHelper.firstRunKey, "1");
				startActivity(intent);
				finish();
				break;
			// 应用非首次运行
			case 22:
				Intent intent2 = new Intent();
				intent2.setClass(SplashActivity.this, FontActivity.class);
				startActivity(intent2);
				finish();
				break;
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new PreferenceHelper(this);
		String firstRunFlag = prefs.getString(PreferenceHelper.firstRunKey, "0"); // 用以判断应用是否为首次运行，0表示首次运行，1表示非首次运行
		// Only "0" counts as a first run; any other stored value goes to FontActivity.
		if (firstRunFlag.equals("0")) {
			handler.sendEmptyMessage(11);
		} else {
			handler.sendEmptyMessage(22);
		}
	}
}
