/*
 * Reverse-geocodes one coordinate pair with AMap's GeocodeSearch and passes the coordinates,
 * formatted address and city to PositionCallback.savePosition. Results arrive later in
 * onRegeocodeSearched, so setCallback must be called before fetchAddress.
 */
package com.example.location;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.model.PositionEntity;

/**
 * 逆地理编码：取经纬度的地址和城市，交给 PositionCallback.savePosition
 */
public class AddressFetcher implements GeocodeSearch.OnGeocodeSearchListener {
	private GeocodeSearch search;
	private PositionCallback callback;
	/**
	 * Coordinates of the latest request, sent back with the result; a second fetch before the
	 * first answer arrives overwrites them.
	 */
	private double latitude, longitude;

	public AddressFetcher(Context context) {
		search = new GeocodeSearch(context);
		search.setOnGeocodeSearchListener(this);
	}

	public void setCallback(PositionCallback callback) {
		this.callback = callback;
	}

	public void fetchAddress(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		// Searches within radius 200 of the point, with the point given in AMap's coordinate
		// system.
		search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(latitude, longitude), 200, GeocodeSearch.AMAP));
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 1000 为成功
		if (rCode == 1000) {
			RegeocodeAddress address = result.getRegeocodeAddress();
			// The callback must already be set, or this line throws NullPointerException; other
			// result codes produce no callback at all.
			callback.savePosition(new PositionEntity(latitude, longitude, address.getFormatAddress(), address.getCity()));
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}
}
