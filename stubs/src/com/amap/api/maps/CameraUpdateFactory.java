// Stand-in for AMap's CameraUpdateFactory: builds camera moves (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
	public static CameraUpdate zoomTo(float zoom) {
		return newLatLngZoom(null, zoom);
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		CameraUpdate u = new CameraUpdate();
		u.target = target;
		u.zoom = zoom;
		return u;
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		CameraUpdate u = new CameraUpdate();
		u.bounds = bounds;
		u.padding = padding;
		return u;
	}
}
