// Stand-in for AMap's AMapLocationClient: reports, on the main thread, the position set in the system property "amap.location" ("lat,lng", e.g. "36.062,120.384") with the city, district and address of the nearest listed place, or error code 12 when the property is unset or unreadable (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

public class AMapLocationClient {
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
	}

	public void setLocationOption(AMapLocationClientOption option) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		final AMapLocation fix = locate(System.getProperty("amap.location"));
		final AMapLocationListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (l != null) l.onLocationChanged(fix);
		});
	}

	private static AMapLocation locate(String setting) {
		try {
			String[] ll = setting.split(",");
			LatLonPoint p = new LatLonPoint(Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim()));
			PoiItem near = Places.byDistance(p).get(0);
			return new AMapLocation(0, p.getLatitude(), p.getLongitude(),
					near.getCityName() + near.getAdName() + near.getSnippet() + near.getTitle() + "附近",
					near.getCityName(), near.getAdName());
		} catch (RuntimeException e) { // unset (null) or not "lat,lng"
			return new AMapLocation(12, 0, 0, null, null, null);
		}
	}
}
