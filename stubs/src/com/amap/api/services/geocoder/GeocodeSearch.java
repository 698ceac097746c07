// Stand-in for AMap's GeocodeSearch (reverse geocoding only): the address is the nearest place's of the stand-in's list (com.amap.api.services.core.Places), the places are those within the radius, nearest first; answered on the main thread with code 1000 (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(RegeocodeQuery query) {
		List<PoiItem> near = Places.byDistance(query.point);
		List<PoiItem> pois = new ArrayList<PoiItem>();
		for (PoiItem p : near) {
			if (Places.distance(query.point, p.getLatLonPoint()) <= query.radius) pois.add(p);
		}
		// The address is the nearest listed place's, however far away, always with code 1000; the
		// real service geocodes the point itself.
		PoiItem n = near.get(0);
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
				n.getCityName() + n.getAdName() + n.getSnippet(), n.getCityName(), n.getAdCode(), pois));
		final OnGeocodeSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> l.onRegeocodeSearched(result, 1000));
	}
}
