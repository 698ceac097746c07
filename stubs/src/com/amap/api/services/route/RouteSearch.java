// Stand-in for AMap's RouteSearch (drive routes only): the path runs straight from the start through the pass points to the end, times a road factor of 1.3, at 30 km/h; the taxi fare is 13 yuan for the first 3 km and 2.3 yuan a km after; answered on the main thread with code 1000 (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);

		void onRideRouteSearched(RideRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		private final List<LatLonPoint> passedBy;

		// mode, avoided areas and roads are not modelled
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedBy = passedBy;
		}

		public List<LatLonPoint> getPassedByPoints() {
			return passedBy;
		}
	}

	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * Unlike the real SDK, which asks AMap's servers and can answer with an error code, this works
	 * the route out locally and always answers 1000, AMap's success code.
	 */
	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(query.fromAndTo.from);
		if (query.passedBy != null) points.addAll(query.passedBy);
		points.add(query.fromAndTo.to);
		float metres = 0;
		for (int i = 1; i < points.size(); i++) {
			metres += Places.distance(points.get(i - 1), points.get(i));
		}
		metres *= 1.3f;
		float km = metres / 1000;
		float fare = 13 + Math.max(0, km - 3) * 2.3f;
		final DriveRouteResult result = new DriveRouteResult(query,
				new DrivePath(metres, (long) (km / 30 * 3600)), Math.round(fare * 10) / 10f);
		final OnRouteSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(() -> l.onDriveRouteSearched(result, 1000));
	}
}
