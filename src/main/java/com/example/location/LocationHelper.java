/*
 * Holds one app-wide AMap location client set up for a single fix with address, and passes a
 * successful fix to PositionCallback.showPosition as a PositionEntity. Call getInstance, then
 * setCallback, then start; each start asks for one more fix.
 */
package com.example.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.model.PositionEntity;

/**
 * 单次定位，成功后交给 PositionCallback.showPosition
 */
public class LocationHelper implements AMapLocationListener {
	/**
	 * Created by the first getInstance call; later calls return it and ignore their context.
	 */
	private static LocationHelper helper;
	private AMapLocationClient client;
	private PositionCallback callback;

	private LocationHelper(Context context) {
		client = new AMapLocationClient(context);
		AMapLocationClientOption option = new AMapLocationClientOption();
		// One fix per start call, after which the client stops.
		option.setOnceLocation(true);
		// Asks for address data so getAddress and getCity on the result are filled.
		option.setNeedAddress(true);
		client.setLocationOption(option);
		client.setLocationListener(this);
	}

	public static LocationHelper getInstance(Context context) {
		if (helper == null) {
			helper = new LocationHelper(context);
		}
		return helper;
	}

	public void setCallback(PositionCallback callback) {
		this.callback = callback;
	}

	public void start() {
		client.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// 定位失败不回调
		if (location.getErrorCode() == 0) {
			callback.showPosition(new PositionEntity(location.getLatitude(), location.getLongitude(),
					location.getAddress(), location.getCity()));
		}
	}
}
