/*
 * Shows the help page in a WebView with caching off and JavaScript on; the back label closes the
 * screen.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

public class HelpActivity extends Activity {
	private TextView titleView;
	private TextView backView;
	private WebView helpWebView;
	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.yao_mine_about_help);
        initViews();
	}	
	  private	void initViews(){
		titleView = (TextView) findViewById(R.id.head_text);
		titleView.setText("帮助中心");
		helpWebView = (WebView) findViewById(R.id.help_webview);
		// LOAD_NO_CACHE makes each visit load the page from the network rather than a stored copy.
		helpWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		helpWebView.getSettings().setJavaScriptEnabled(true);
		helpWebView.loadUrl("http://www.app-service.example/html/helper.html");
		backView = (TextView) findViewById(R.id.head_back);
		// The header back label closes this screen.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}	
}
