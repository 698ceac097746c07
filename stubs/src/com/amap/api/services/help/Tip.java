// Stand-in for AMap's Tip: an input tip, made from a place in the stand-in's list (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

public class Tip {
	private final String name, adcode;
	private final LatLonPoint point;

	Tip(String name, String adcode, LatLonPoint point) {
		this.name = name;
		this.adcode = adcode;
		this.point = point;
	}

	public String getName() {
		return name;
	}

	public String getAdcode() {
		return adcode;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
