/*
 * Shows one notice page in a WebView, chosen by the integer icon extra of the starting intent.
 * Values 1 to 5 each set a title and load a fixed page, and any other value loads nothing.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class AllXzActivity extends Activity{
	private TextView titleText;
	private TextView backButton;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.all_xz_layout);
		initViews();

	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews(){
		titleText = (TextView) findViewById(R.id.head_text);
		backButton = (TextView) findViewById(R.id.head_back);
		webView = (WebView) findViewById(R.id.xzWeb);
		
		// With caching off, each visit fetches the page again, and JavaScript is enabled for the
		// loaded pages.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		
		//根据传入的类型展开相应的须知页面
		int type = super.getIntent().getIntExtra("icon", 0);
		if(1 == type){
			titleText.setText("旅客注册须知");
			webView.loadUrl("http://api.busservice.example/html/HTMLPage2.html");
		}else if(2 == type){
			titleText.setText("定制公交购票须知");
			webView.loadUrl("http://api.busservice.example/html/HTMLPage1.html");
		}else if(3 == type){
			titleText.setText("旅客购票须知");
			webView.loadUrl("http://api.busservice.example/html/HTMLPage3.html");
		}else if(4 == type){
			titleText.setText("校车服务须知");
			webView.loadUrl("http://api.busservice.example/html/HTMLPage4.html");
		}else if(5 == type){
			titleText.setText("城际定制服务须知");
			webView.loadUrl("http://api.busservice.example/html/HTMLPage5.html");
		}
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AllXzActivity.this.finish();
			}
		});
		
		
	}
}
