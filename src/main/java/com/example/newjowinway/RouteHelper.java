/*
 * A shared driving-route calculator that reports a trip's taxi cost, distance and duration to
 * registered listeners. Callers set start and end, then call requestRoute, and the search runs
 * asynchronously. onDriveRouteSearched then passes the first returned path's figures to every
 * RouteCallback. The callback list is guarded by the instance lock, and the singleton keeps each
 * listener until removeCallback is called.
 */
package com.example.newjowinway;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.example.model.PositionEntity;

import java.util.ArrayList;
import java.util.List;

public class RouteHelper implements RouteSearch.OnRouteSearchListener {
	private static RouteHelper helper;
	private RouteSearch search;
	private PositionEntity start;
	private PositionEntity end;
	private List<RouteCallback> callbacks = new ArrayList<RouteCallback>();

	private RouteHelper(Context context) {
		search = new RouteSearch(context);
		search.setRouteSearchListener(this);
	}

	/**
	 * Only the context from the first call builds the RouteSearch; contexts passed to later calls
	 * are ignored.
	 */
	public static RouteHelper getInstance(Context context) {
		if (helper == null) {
			helper = new RouteHelper(context);
		}
		return helper;
	}

	public PositionEntity getStart() {
		return start;
	}

	public void setStart(PositionEntity start) {
		this.start = start;
	}

	public void setEnd(PositionEntity end) {
		this.end = end;
	}

	public void requestRoute() {
		// Unless both ends are set, nothing is sent and no callback fires.
		if (start == null || end == null) {
			return;
		}

		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(start.latitude,
				start.longitude), new LatLonPoint(end.latitude, end.longitude));
		RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
				0, null, null, "");// 第一个参数表示路径规划的起点和终点，
		// 第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
		search.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
	}

	public void addCallback(RouteCallback callback) {
		synchronized (this) {
			// A listener that is already present is not added twice, so it gets one call per
			// result.
			if (callbacks.contains(callback)) {
				return;
			}

			callbacks.add(callback);
		}
	}

	// 页面销毁时移除，单例不再持有它
	public void removeCallback(RouteCallback callback) {
		synchronized (this) {
			callbacks.remove(callback);
		}
	}

	public interface RouteCallback {
		void onRouteResult(float taxiCost, float distance, int duration);
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
		// On any code other than 1000, or a null result, listeners are not called at all.
		if (rCode != 1000 || result == null) {
			return;
		}

		synchronized (this) {
			for (RouteCallback cb : callbacks) {
				List<DrivePath> paths = result.getPaths();
				float distance = 0;
				int duration = 0;
				// With no paths, listeners still get the taxi cost but zero distance and duration.
				// Otherwise a distance of 12500 becomes 12.5, and a duration of 1830 becomes 30
				// because the cast drops the fraction.
				if (paths.size() > 0) {
					DrivePath drivePath = paths.get(0);
					distance = drivePath.getDistance() / 1000;
					duration = (int) (drivePath.getDuration() / 60);
				}
				cb.onRouteResult(result.getTaxiCost(), distance, duration);
			}
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// DO Nothing
	}

	@Override
	public void onRideRouteSearched(RideRouteResult result, int rCode) {
		// DO Nothing
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// DO Nothing
	}
}
