/*
 * Shows one news item. The title, URL and time come from intent extras; the date is cut from the
 * "time" extra, and the URL is loaded into a WebView.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NewsDetail extends FinalActivity implements View.OnClickListener {

	@ViewInject(id = R.id.head_text)
	TextView headText;
	@ViewInject(id = R.id.head_back)
	TextView headBack;
	@ViewInject(id = R.id.news_detail_title)
	TextView newsTitle;
	@ViewInject(id = R.id.news_detail_date)
	TextView newsDate;
	@ViewInject(id = R.id.tv_home_news_data)
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newsdetail);
		initView();
	}

	private void initView() {
		headText.setText("新闻内容");
		String title=getIntent().getStringExtra("title");
		String url = getIntent().getStringExtra("url");
		String time = getIntent().getStringExtra("time");
		
		// Keeps the first ten characters of "time". A shorter string throws
		// StringIndexOutOfBoundsException and a missing extra throws NullPointerException, so
		// callers must pass at least ten characters.
		newsDate.setText(time.substring(0, 10));
		newsTitle.setText(title);
		webView.loadUrl(url);
		headBack.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		}
	}
}
