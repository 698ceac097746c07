// Stand-in for AMap's PoiItem: a named place from the stand-in's list (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.core;

public class PoiItem {
	private final LatLonPoint point;
	private final String title, snippet, cityName, adName, adCode;

	PoiItem(String title, String snippet, LatLonPoint point, String cityName, String adName, String adCode) {
		this.title = title;
		this.snippet = snippet;
		this.point = point;
		this.cityName = cityName;
		this.adName = adName;
		this.adCode = adCode;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getCityName() {
		return cityName;
	}

	// district
	public String getAdName() {
		return adName;
	}

	public String getAdCode() {
		return adCode;
	}

	@Override
	public String toString() {
		return title;
	}
}
