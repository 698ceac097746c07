// Stand-in for AMap's Inputtips: tips are the places of the stand-in's list (com.amap.api.services.core.Places) whose name or address holds the typed text (and, for a bus line such as "11路", a tip without a point), answered on the main thread with code 1000 (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tips, int rCode);
	}

	private final InputtipsQuery query;
	private InputtipsListener listener;

	public Inputtips(Context context, InputtipsQuery query) {
		this.query = query;
	}

	public void setInputtipsListener(InputtipsListener listener) {
		this.listener = listener;
	}

	public void requestInputtipsAsyn() {
		final List<Tip> tips = new ArrayList<Tip>();
		for (PoiItem p : Places.search(query.keyword, query.city)) {
			tips.add(new Tip(p.getTitle(), p.getAdCode(), p.getLatLonPoint()));
		}
		if (query.keyword != null && query.keyword.matches("\\d+路")) { // a bus line, e.g. "11路": AMap's bus-line tips have no point
			tips.add(new Tip(query.keyword, "", null));
		}
		final InputtipsListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> l.onGetInputtips(tips, 1000));
	}
}
