// Stand-in for AMap's AMapLocationListener: receives the location client stand-in's answer (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
