/*
 * Turns typed text into address suggestions from the AMap input-tips service and returns the
 * picked place to the caller. Each change in onTextChanged starts an asynchronous tips query, and
 * its reply in onGetInputtips replaces the adapter's data. Tapping a row either sets the place as
 * the RouteHelper route end and returns its address and coordinates with result code 5, or, for a
 * suggestion without coordinates, runs a POI search that reuses the same adapter. The back arrow
 * and the hardware back key both return result code 5 with empty strings, which marks a cancelled
 * pick.
 */
package com.example.newjowinway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.example.adapter.PositionAdapter;
import com.example.model.PositionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 关键字搜索
 */
public class KeywordSearchActivity extends Activity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, Inputtips.InputtipsListener {
	private ListView recommendList;
	private ImageView backView;
	private TextView searchView;
	private EditText searchEdit;
	private PositionAdapter adapter;
	/**
	 * This is only the first, empty backing list. Later suggestions go to the adapter through
	 * setData and are not stored here.
	 */
	private List<PositionEntity> positions = new ArrayList<PositionEntity>();
	private RouteHelper routeHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_keyword_search);
		setupViews();
	}

	private void setupViews() {
		recommendList = (ListView) findViewById(R.id.recommend_list);
		backView = (ImageView) findViewById(R.id.destination_back);
		backView.setOnClickListener(this);
		searchView = (TextView) findViewById(R.id.destination_search);
		searchView.setOnClickListener(this);
		searchEdit = (EditText) findViewById(R.id.destination_edittext);
		searchEdit.addTextChangedListener(this);
		adapter = new PositionAdapter(positions, getApplicationContext());
		recommendList.setAdapter(adapter);
		recommendList.setOnItemClickListener(this);
		routeHelper = RouteHelper.getInstance(getApplicationContext());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PositionEntity pe = (PositionEntity) adapter.getItem(position);
		// 0,0 marks a tip that had no point, so its address is searched again and the screen stays
		// open instead of returning a result.
		if (pe.latitude == 0 && pe.longitude == 0) {
			PoiSearcher searcher = new PoiSearcher(getApplicationContext(), adapter);
			searcher.searchPoi(pe.address, startCity());
			return;
		} else {
			// The route end is set before the result is returned, so the shared RouteHelper
			// already holds the destination.
			routeHelper.setEnd(pe);
			routeHelper.requestRoute();
		}

		Intent intent = new Intent(this, GetMapActivity.class);
		intent.putExtra("address", pe.getAddress());
		intent.putExtra("lat", pe.getLatitude());
		intent.putExtra("lng", pe.getLongitude());
		setResult(5, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press sends the cancel result, not the auto-repeats while the key is
		// held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("address", "");
			intent.putExtra("lat", "");
			intent.putExtra("lng", "");
			setResult(5, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void afterTextChanged(Editable edit) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// An empty city string does not limit the tips query to a city. Every text change fires a
		// new request.
		InputtipsQuery inputquery = new InputtipsQuery(s.toString(), "");
		Inputtips inputTips = new Inputtips(KeywordSearchActivity.this, inputquery);
		inputTips.setInputtipsListener(this);
		inputTips.requestInputtipsAsyn();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.destination_back:
			Intent intent = new Intent();
			intent.putExtra("address", "");
			intent.putExtra("lat", "");
			intent.putExtra("lng", "");
			setResult(5, intent);
			finish();
			break;
		case R.id.destination_search:
			PoiSearcher searcher = new PoiSearcher(getApplicationContext(), adapter);
			searcher.searchPoi(searchEdit.getText().toString(), startCity());
			break;
		}
	}

	// the map's start point names the city; opened from the charter form there is none, and "" searches everywhere
	private String startCity() {
		PositionEntity start = routeHelper.getStart();
		return start == null ? "" : start.city;
	}

	@Override
	public void onGetInputtips(List<Tip> tipList, int rCode) {
		// 1000 is the service's success code. Any other code, or a null list, leaves the current
		// suggestions on screen.
		if (rCode == 1000 && tipList != null) {
			// This local list shadows the field of the same name. The adapter gets a fresh list on
			// each reply.
			ArrayList<PositionEntity> positions = new ArrayList<PositionEntity>();
			for (Tip tip : tipList) {
				// a tip without a point (a keyword or a bus line) gets 0,0, so a tap searches its name
				PositionEntity pe = tip.getPoint() == null ? new PositionEntity(0, 0, tip.getName(), tip.getAdcode())
						: new PositionEntity(tip.getPoint().getLatitude(), tip.getPoint().getLongitude(), tip.getName(), tip.getAdcode());
				positions.add(pe);
			}
			adapter.setData(positions);
			adapter.notifyDataSetChanged();
		}
	}

}
