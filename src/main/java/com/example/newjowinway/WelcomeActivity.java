/*
 * Shows the welcome screen and moves on to FontActivity either on the button or after three
 * seconds, finishing itself in both cases.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @title 首次运行欢迎页
 */
public class WelcomeActivity extends FinalActivity {
	@ViewInject(id = R.id.welcome_start, click = "start")
	Button startButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_welcome);
		// 3秒后自动进入，与启动图页面一致
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Skips the timed call once the user has tapped, because start already finished
				// the activity; otherwise FontActivity would open twice.
				if (!isFinishing()) start(null);
			}
		}, 3000);
	}

	// 立即体验：进入启动图页面
	public void start(View v) {
		startActivity(new Intent(this, FontActivity.class));
		finish();
	}
}
