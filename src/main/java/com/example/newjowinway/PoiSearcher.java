/*
 * Runs an asynchronous keyword place search and fills a PositionAdapter with the results.
 * searchPoi starts the request with this object as listener, and the search service later calls
 * onPoiSearched. That method turns each returned item into a PositionEntity and refreshes the
 * list. Each successful search replaces the adapter's data with at most ten first-page results.
 */
package com.example.newjowinway;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.example.adapter.PositionAdapter;
import com.example.model.PositionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据关键字搜索地址并填充数据
 */
public class PoiSearcher implements PoiSearch.OnPoiSearchListener {
	private Context context;
	private PositionAdapter adapter;

	public PoiSearcher(Context context, PositionAdapter adapter) {
		this.context = context;
		this.adapter = adapter;
	}

	public void searchPoi(String key, String city) {
		PoiSearch.Query query = new PoiSearch.Query(key, "", city);
		// keyWord表示搜索字符串，
		// cityid表示POI搜索区域，可以是城市编码也可以是城市名称，
		// 空字符串表示全国
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(0);// 设置查第一页
		PoiSearch poiSearch = new PoiSearch(context, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn(); // 异步搜索
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		// Any code other than 1000, or a missing result, leaves the adapter's current list
		// untouched.
		if (rcode != 1000 || result == null) {
			return;
		}
		ArrayList<PoiItem> pois = result.getPois();
		if (pois == null) {
			return;
		}
		List<PositionEntity> list = new ArrayList<PositionEntity>();
		for (PoiItem item : pois) {
			list.add(new PositionEntity(item.getLatLonPoint().getLatitude(),
					item.getLatLonPoint().getLongitude(), item.getTitle(), item
							.getCityName()));
		}
		// notifyDataSetChanged follows setData so the bound list view redraws with the new rows.
		adapter.setData(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rcode) {
		// DO nothing
	}

}
