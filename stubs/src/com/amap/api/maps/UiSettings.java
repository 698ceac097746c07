// Stand-in for AMap's UiSettings: keeps the map's control settings; the placeholder map draws no controls (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.maps;

public class UiSettings {
	boolean zoomControlsEnabled = true;
	int zoomPosition;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public void setZoomPosition(int position) {
		zoomPosition = position;
	}
}
