// Stand-in for AMap's PoiSearch: finds the keyword in the names and addresses of the stand-in's place list (com.amap.api.services.core.Places), within the query's city, and answers on the main thread with code 1000 (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemSearched(PoiItem item, int rCode);
	}

	public static class Query {
		final String keyword, city;
		int pageSize = 20, pageNum;

		// category is not modelled: the list has none
		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.city = city;
		}

		public void setPageSize(int size) {
			pageSize = size;
		}

		public void setPageNum(int num) {
			pageNum = num;
		}
	}

	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		List<PoiItem> found = Places.search(query.keyword, query.city);
		int from = Math.min(query.pageNum * query.pageSize, found.size());
		final PoiResult result = new PoiResult(new ArrayList<PoiItem>(
				found.subList(from, Math.min(from + query.pageSize, found.size()))));
		final OnPoiSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> l.onPoiSearched(result, 1000));
	}
}
