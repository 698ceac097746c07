// Stand-in for AMap's CameraUpdate: a camera move the AMap stand-in applies (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	LatLng target; // null: keep the centre
	float zoom = Float.NaN; // NaN: keep the zoom
	LatLngBounds bounds; // set: fit these bounds
	int padding;
}
