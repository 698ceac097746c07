// Stand-in for AMap's CameraPosition: the map's centre and zoom (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps.model;

public class CameraPosition {
	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
