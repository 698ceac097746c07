// Stand-in for AMap's RegeocodeQuery: a point and the radius in metres to list places in (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	final LatLonPoint point;
	final float radius;

	// all coordinates are taken as AMap's own, so the type is not used
	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
		this.radius = radius;
	}
}
