/*
 * Shows a notice whose content is loaded from a URL. The NewsModel passed as the "newcontent"
 * serializable extra supplies that URL through getNewscontent, and the WebView loads it. The back
 * button just finishes the activity.
 */
package com.example.newjowinway;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.model.NewsModel;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class NewsDetialActivity extends FinalActivity {

	@ViewInject(id=R.id.head_text)
	private TextView headText;
	@ViewInject(id=R.id.head_back)
	private TextView headBack;
	@ViewInject(id=R.id.webgonggao)
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.fwgg_detial);
		initView();
	}

	private void initView() {
		headText.setText("公告内容");
		// The extra must be a NewsModel; if it is missing, news is null and the next line throws.
		NewsModel news=(NewsModel) getIntent().getSerializableExtra("newcontent");
		
		webView.loadUrl(news.getNewscontent());
				
		headBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
