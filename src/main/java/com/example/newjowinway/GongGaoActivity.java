/*
 * Loads service notices for the city stored in preferences and lists them; tapping a row opens the
 * detail screen. loadNews sends a GET request, parses the rows into NewsModel objects in the
 * response callback and appends them to news, then sends message 1. On that message the handler
 * attaches the adapter and the row click listener. The handler is created before loadNews runs
 * because the callback sends to it.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.NewsAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PreferenceHelper;
import com.example.model.NewsModel;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notice list for the chosen city (pref "city"). Tapping a row opens the detail screen with that NewsModel.
 */
public class GongGaoActivity extends FinalActivity implements View.OnClickListener {
	private Handler handler;
	@ViewInject(id = R.id.head_text)
	private TextView titleView;
	@ViewInject(id = R.id.head_back)
	private TextView backView;
	@ViewInject(id = R.id.fwgg_listView1)
	private ListView newsList;// 显示公告list

	private NewsAdapter newsAdapter;
	private ArrayList<NewsModel> news = new ArrayList<NewsModel>();
	private String appVersion = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fwgg);
		initViews();
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					newsAdapter = new NewsAdapter(GongGaoActivity.this, news);
					newsList.setAdapter(newsAdapter);
					newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							Intent intent = new Intent(GongGaoActivity.this,
									NewsDetialActivity.class);
							// news.get(position) works because the adapter was built on this same
							// list; the model travels as a Serializable or Parcelable extra.
							intent.putExtra("newcontent", news.get(position));
							startActivity(intent);
						}
					});
				}
			};
		};
		loadNews();
	}

	private void initViews() {
		titleView.setText("服务公告");
		appVersion = AppUtils.getAppVersion(this);
		backView.setOnClickListener(this);
	}

	private void loadNews() {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", appVersion);
		params.put("refid", "123");
		params.put("secretkey", "123");
		// Uses the stored "city" preference and falls back to "青岛" when none is saved.
		params.put("cityID", new PreferenceHelper(this).getString("city", "青岛"));
		FinalHttp fh = new FinalHttp();
		fh.get(ApiUrls.newsUrl + "?" + params.toString(),
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						// A null or empty body sends no message, so the list stays unset.
						if (t != null && !"".equals(t.toString())) {
							List<JSONObject> newObjects = EncryptedJson
									.getEncryptedObjects(t.toString(), "Table");
							for (int i = 0; i < newObjects.size(); i++) {
								NewsModel newsModel = new NewsModel();
								// A missing field throws JSONException; the model is still added
								// with the fields set before it.
								try {
									newsModel.setNewtitle(newObjects.get(i)
											.getString("newtitle"));
									newsModel.setNewscontent(newObjects.get(i)
											.getString("newscontent"));
									String newsTime = newObjects.get(i)
											.getString("newstime");
									// The value must contain "T". The part before the first T and
									// the part after it are joined with two spaces, so "ATB"
									// becomes "A  B".
									newsModel.setNewtime(newsTime
											.substring(0,
													newsTime.indexOf("T"))
											+ "  "
											+ newsTime.substring(
													newsTime
															.indexOf("T") + 1,
													newsTime.length()));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								news.add(newsModel);
							}
							// Sent once, after every row has been appended.
							handler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// Failures only reach the base handler, and no list appears.
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_back:
			finish();
			break;
		default:
			break;
		}
	}
}
