/*
 * Lets the user pick a city from a server list and returns it to the caller. onCreate reads the
 * type and current city, wires the search box and the list, and calls loadCities once. The reply
 * fills cities, sorted by pinyin, and showCities rebuilds items from that list and the current
 * filter. Both the text watcher and the network callback go through showCities, so typing before
 * the reply just shows an empty list until the data arrives.
 */
package com.example.newjowinway;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.adapter.SortAdapter;
import com.example.app.ApiUrls;
import com.example.app.AppUtils;
import com.example.app.EncryptedJson;
import com.example.app.PinyinUtil;
import com.example.app.ToastUtil;
import com.example.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 城市选择：type 1 出发城市，type 2 到达城市（city 为出发城市）；选中后返回 resultCode 1 和 city
 */
public class CityChooseActivity extends FinalActivity {
	@ViewInject(id = R.id.head_back, click = "back")
	TextView headBack;
	@ViewInject(id = R.id.head_text)
	TextView headText;
	@ViewInject(id = R.id.city_search)
	EditText searchEdit;
	@ViewInject(id = R.id.city_list)
	ListView cityList;

	/**
	 * The caller's current city. It is highlighted in the list and, for the arrival picker, sent
	 * as cityID.
	 */
	private String city;
	private List<String> cities = new ArrayList<String>(); // 服务器返回的城市，按拼音排序
	private List<String> items = new ArrayList<String>(); // 列表中的首字母和城市
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.activity_city_choose);
		String type = getIntent().getStringExtra("type");
		city = getIntent().getStringExtra("city");
		// Any type other than 1, including a missing one, opens the arrival picker, and loadCities
		// follows the same rule.
		headText.setText("1".equals(type) ? "选择出发城市" : "选择到达城市");
		searchEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showCities(s.toString().trim());
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = items.get(position);
				if (cities.contains(name)) { // 首字母行不可选
					setResult(1, new Intent().putExtra("city", name));
					finish();
				}
			}
		});
		loadCities(type);
	}

	private void loadCities(String type) {
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", AppUtils.getVersionName(this));
		params.put("refid", "123");
		params.put("secretkey", "123");
		params.put("timestamp", "123");
		// The departure list reads cityname from joinUpCityUrl. The arrival list reads zdzmc from
		// endStationUrl, scoped by the departure city.
		String url = ApiUrls.joinUpCityUrl;
		final String key;
		if ("1".equals(type)) {
			key = "cityname";
		} else {
			url = ApiUrls.endStationUrl;
			key = "zdzmc";
			params.put("cityID", city);
		}
		loadingDialog = LoadingDialog.create(this);
		loadingDialog.show();
		new FinalHttp().get(url + "?" + params.toString(), new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				loadingDialog.dismiss();
				ToastUtil.show(CityChooseActivity.this, "网络连接异常");
			}

			@Override
			public void onSuccess(Object t) {
				loadingDialog.dismiss();
				// A row missing the key is skipped with a stack trace, and the remaining rows
				// still load.
				for (JSONObject o : EncryptedJson.getEncryptedObjects(t.toString(), "Table")) {
					try {
						cities.add(o.getString(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (cities.isEmpty()) {
					ToastUtil.show(CityChooseActivity.this, "暂无可选城市");
				}
				// Sorting by full pinyin puts names with the same first initial next to each
				// other. showCities relies on this to emit each letter header only once.
				Collections.sort(cities, new Comparator<String>() {
					public int compare(String a, String b) {
						return PinyinUtil.toPinyin(a).compareTo(PinyinUtil.toPinyin(b));
					}
				});
				// Reapplies whatever the user typed while the request was running.
				showCities(searchEdit.getText().toString().trim());
			}
		});
	}

	// 按拼音首字母分组显示，可按城市名或首字母筛选
	private void showCities(String filter) {
		items.clear();
		String letter = "";
		for (String name : cities) {
			String initials = PinyinUtil.toPinyinInitials(name);
			// An empty filter matches every name, because every string contains "". Otherwise a
			// name passes if it contains the filter or its initials start with the upper-cased
			// filter, so typing bj finds a name whose initials are BJ.
			if (!name.contains(filter) && !initials.startsWith(filter.toUpperCase())) {
				continue;
			}
			// A header row is added each time the first initial changes. For sorted names with
			// initials BD, BJ and CD, the rows become B, name, name, C, name.
			if (!initials.substring(0, 1).equals(letter)) {
				letter = initials.substring(0, 1);
				items.add(letter);
			}
			items.add(name);
		}
		SortAdapter adapter = new SortAdapter(this, items);
		// indexOf gives -1 when the current city is not among the rows shown.
		adapter.setSelectedPosition(items.indexOf(city));
		cityList.setAdapter(adapter);
	}

	public void back(View v) {
		finish();
	}
}
