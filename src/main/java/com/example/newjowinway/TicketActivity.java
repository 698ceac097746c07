/*
 * Entry screen for bus-ticket searches, holding a departure city, an arrival city and a travel
 * date. isForward records whether the two city views are in their normal places; after a swap the
 * view named for the end city shows the departure. City and date pickers are started through the
 * parent activity with request codes 20, 30 and 10, and their answers come back through
 * deliverResult. Each search stores the route in DataCache under "commonline", keeping the three
 * newest, and the list shows them for one-tap refill.
 */
package com.example.newjowinway;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.adapter.CommonLineAdapter;
import com.example.app.PreferenceHelper;
import com.example.app.ToastUtil;
import com.example.cache.DataCache;
import com.example.model.CommonLineModel;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @title 汽车票入口
 */
public class TicketActivity extends FinalActivity implements View.OnClickListener,
		ActivityResultListener {

	/**
	 * Views are bound by id only; click listeners are set by hand in initViews.
	 */
	@ViewInject(id = R.id.main_startCity)
	private TextView startCityText;
	@ViewInject(id = R.id.main_endCity)
	private TextView endCityText;
	@ViewInject(id = R.id.imageView4)
	private ImageView swapButton;
	@ViewInject(id = R.id.ticket_ccrq_layout)
	private RelativeLayout dateLayout;
	@ViewInject(id = R.id.ticket_ccrq)
	private TextView dateText;
	@ViewInject(id = R.id.main_ticket_checkLine)
	private TextView searchButton;
	@ViewInject(id = R.id.line_listview)
	private ListView lineListView;

	private CommonLineAdapter lineAdapter;
	/**
	 * lines holds routes in cache order, newest first, and feeds the list. recentLines holds the
	 * same routes reversed, oldest first, so new searches can be appended at the end.
	 */
	private ArrayList<CommonLineModel> lines = new ArrayList<CommonLineModel>();
	private ArrayList<CommonLineModel> recentLines = new ArrayList<CommonLineModel>();
	/**
	 * Set in onCreate, so other classes can reach the current screen.
	 */
	public static TicketActivity instance;
	private boolean isForward;
	private DataCache jsonCache;
	private JSONArray recentJson;
	PreferenceHelper prefs = new PreferenceHelper(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.setContentView(R.layout.main_body_ticket);
		instance = this;
		jsonCache = DataCache.getInstance(this);
		initViews();
	}

	private void initViews() {
		dateText.setText(currentDate());
		dateLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		startCityText.setOnClickListener(this);
		endCityText.setOnClickListener(this);
		swapButton.setOnClickListener(this);
		isForward = true; // 设置交换，默认是正向
		loadRecentLines();
	}

	/**
	 * Duplicates are found with contains, so the check depends on CommonLineModel's equals. The
	 * JSON is written newest first and capped at three. For example, recentLines A,B,C,D gives
	 * D,C,B, and A is not kept.
	 */
	public void addRecentLine(CommonLineModel lineModel) throws JSONException {
		if (!recentLines.contains(lineModel)) {
			recentLines.add(lineModel);
			recentJson = new JSONArray();
			if (recentLines.size() < 3 && recentLines.size() > 0) {
				for (int i = recentLines.size() - 1; i > -1; i--) {
					recentJson.put(new JSONObject(new Gson().toJson(recentLines.get(i))));
				}
			} else if (recentLines.size() == 0) {
				return;
			} else {
				for (int j = recentLines.size() - 1; j > recentLines.size() - 4; j--) {
					JSONObject lineJson = new JSONObject(new Gson().toJson(recentLines.get(j)));
					recentJson.put(lineJson);
				}
			}
			// Reloading from the cache rebuilds both lists, which trims recentLines back to the
			// saved three or fewer.
			jsonCache.put("commonline", recentJson);
			loadRecentLines();
		}
	}

	private void loadRecentLines() {
		// With nothing cached the list gets no adapter and stays empty.
		JSONArray array = jsonCache.getAsJSONArray("commonline");
		if (array != null) {
			lines.clear();
			recentLines.clear();
			for (int i = 0; i < array.length(); i++) {
				CommonLineModel subModel = new CommonLineModel();
				JSONObject jobj;
				try {
					// An entry missing "start" or "end" is skipped and only logged.
					jobj = (JSONObject) array.get(i);
					subModel.setStart(jobj.getString("start"));
					subModel.setEnd(jobj.getString("end"));
					lines.add(subModel);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Reversing the order puts the oldest route first, ready for addRecentLine to append.
			for (int j = lines.size() - 1; j > -1; j--) {
				recentLines.add(lines.get(j));
			}

			lineAdapter = new CommonLineAdapter(this, lines);
			lineListView.setAdapter(lineAdapter);
			lineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					CommonLineModel line = lines.get(position);
					(isForward ? startCityText : endCityText).setText(line.getStart());
					(isForward ? endCityText : startCityText).setText(line.getEnd());
				}
			});

		}

	}

	/**
	 * 交换起始地点和目的地点，动画实现
	 */
	public void swapCities() {
		// From normal places, startCityText slides by endX and endCityText by -endX, so the two
		// trade places. Going back animates both translations to 0 from offsets based on
		// startCityText's x and half of each view's width. Both animations last 1000 ms.
		float startX = startCityText.getX();
		float endX = endCityText.getX();
		float startTo = 0;
		float endTo = 0;
		float start = 0;
		float end = 0;
		if (isForward == true) {
			// The flag flips at once, before the animation ends, so clicks during the slide
			// already use the new roles.
			isForward = false;
			start = 0;
			end = 0;
			startTo = endX;
			endTo = -endX;
		} else {
			start = startX - startCityText.getWidth() / 2;
			end = -startX + endCityText.getWidth() / 2;
			isForward = true;
			startTo = 0;
			endTo = 0;
		}
		float[] startValues = { start, startTo };
		float[] endValues = { end, endTo };
		ObjectAnimator startAnimator = ObjectAnimator.ofFloat(startCityText,
				"translationX", startValues);
		startAnimator.setDuration(1000);
		startAnimator.start();
		ObjectAnimator endAnimator = ObjectAnimator.ofFloat(endCityText,
				"translationX", endValues);
		endAnimator.setDuration(1000);
		endAnimator.start();
	}

	private String currentDate() {
		// Default travel date is today in yyyy-MM-dd form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(System.currentTimeMillis()));
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		// 起始和出发地点交换
		case R.id.imageView4:
			if (!"".equals(startCityText.getText()) && !"".equals(endCityText.getText())) {
				swapCities();
			} else {
				ToastUtil.show(this, "请选择出发和到达城市");
			}
			break;
		// 出发地选择
		case R.id.main_startCity:
			// Request 20 opens the departure picker with type "1" and the stored located city,
			// falling back to a fixed default. Request 30 opens the arrival picker with type "2"
			// and the current departure city. When swapped, each view opens the other picker.
			if (isForward) {
				intent.putExtra("city", prefs.getString("city", "青岛")); // 显示当前定位城市
				intent.putExtra("type", "1");
				intent.setClass(this, CityChooseActivity.class);
				// Started through the parent activity, so the result goes to the parent;
				// deliverResult handles it when the parent passes it on.
				getParent().startActivityForResult(intent, 20);
			} else {
				intent.putExtra("type", "2");
				intent.putExtra("city", endCityText.getText().toString());
				intent.setClass(this, CityChooseActivity.class);
				getParent().startActivityForResult(intent, 30);
			}
			break;
		// 到达地选择
		case R.id.main_endCity:
			if (isForward) {
				intent.putExtra("type", "2");
				intent.putExtra("city", startCityText.getText().toString());
				intent.setClass(this, CityChooseActivity.class);
				getParent().startActivityForResult(intent, 30);
			} else {
				intent.putExtra("city", prefs.getString("city", "")); // 显示当前定位城市
				intent.putExtra("type", "1");
				intent.setClass(this, CityChooseActivity.class);
				getParent().startActivityForResult(intent, 20);
			}
			break;
		// 日历选择
		case R.id.ticket_ccrq_layout:
			intent.setClass(this, CalendarActivity.class);
			// The calendar gets the departure city, read from whichever view holds it.
			String city = isForward ? startCityText.getText().toString() : endCityText
					.getText().toString();
			intent.putExtra("cityId", city);
			intent.putExtra("icon", "ticket");
			getParent().startActivityForResult(intent, 10);
			break;
		// 搜索汽车票
		case R.id.main_ticket_checkLine:
			intent.setClass(this, TicketBookActivity.class);
			String startCity;
			String endCity;
			// When swapped, the texts are read crosswise so the departure is still sent as
			// startName.
			if (isForward) {
				startCity = startCityText.getText().toString();
				endCity = endCityText.getText().toString();
			} else {
				startCity = endCityText.getText().toString();
				endCity = startCityText.getText().toString();
			}
			// A route is recorded and searched only when both cities are set; a failure to record
			// it is only logged, and the search still starts.
			if (!startCity.equals("") && !endCity.equals("")) {
				try {
					CommonLineModel line = new CommonLineModel(startCity, endCity);
					addRecentLine(line);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String startTime = dateText.getText().toString();
				intent.putExtra("startName", startCity);
				intent.putExtra("endName", endCity);
				intent.putExtra("ccrq", startTime);
				startActivity(intent);
			} else {
				ToastUtil.show(this, "请完善查询信息");
			}

			break;
		}

	}

	@Override
	public void deliverResult(int requestCode, int resultCode, Intent resultData) {
		// The date comes back with result code 20 and the cities with result code 1. Any other
		// pairing is ignored.
		if (requestCode == 10 && resultCode == 20) {
			String cxrq = resultData.getStringExtra("cxrq");
			dateText.setText(cxrq);
		} else if (requestCode == 20 && resultCode == 1) {
			String fromCity = resultData.getStringExtra("city");
			// A picked departure goes into the view that currently shows the departure, and the
			// same holds for the arrival below.
			if (isForward) {
				startCityText.setText(fromCity);
			} else {
				endCityText.setText(fromCity);
			}
		} else if (requestCode == 30 && resultCode == 1) {
			String toCity = resultData.getStringExtra("city");
			if (isForward) {
				endCityText.setText(toCity);
			} else {
				startCityText.setText(toCity);
			}
		}
	}
}
