/*
 * Hosts a WebView with JavaScript and DOM storage enabled and a bridge object named android. The
 * first page is the url extra or, when that is absent, the start page saved in preferences.
 * onRestart loads a new page only when that saved value has changed meanwhile.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import app.web.SharedPrefsUtil;
import app.web.WebJsBridge;
import app.web.WebPageClient;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @title 网页：打开 url，无 url 时打开保存的起始页；页面通过 window.android 调用 WebJsBridge
 */
public class WebViewActivity extends FinalActivity {
	@ViewInject(id = R.id.head_back, click = "back")
	TextView headBack;
	@ViewInject(id = R.id.web_view)
	WebView webView;

	private String savedUrl; // 打开时保存的起始页，页面 finish_UpdateUrl 后会改变

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_webview);
		savedUrl = (String) SharedPrefsUtil.getPref("url", "");
		String url = getIntent().getStringExtra("url");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebPageClient(this));
		webView.addJavascriptInterface(new WebJsBridge(this, new Handler()), "android");
		webView.loadUrl(url != null ? url : savedUrl);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 下一页面修改了起始页时打开新的地址
		String url = (String) SharedPrefsUtil.getPref("url", "");
		// Comparing against savedUrl avoids reloading, and losing the page state, on every return
		// to this screen.
		if (!url.equals(savedUrl)) {
			savedUrl = url;
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and closes the screen only when no history is
		// left. The header button takes the same path.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	public void back(View v) {
		onBackPressed();
	}
}
