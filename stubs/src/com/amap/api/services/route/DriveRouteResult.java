// Stand-in for AMap's DriveRouteResult: the planned path, its ends, the query and the taxi fare (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class DriveRouteResult {
	private final RouteSearch.DriveRouteQuery query;
	private final DrivePath path;
	private final float taxiCost;

	DriveRouteResult(RouteSearch.DriveRouteQuery query, DrivePath path, float taxiCost) {
		this.query = query;
		this.path = path;
		this.taxiCost = taxiCost;
	}

	public List<DrivePath> getPaths() {
		return Collections.singletonList(path);
	}

	public LatLonPoint getStartPos() {
		return query.fromAndTo.from;
	}

	public LatLonPoint getTargetPos() {
		return query.fromAndTo.to;
	}

	public RouteSearch.DriveRouteQuery getDriveQuery() {
		return query;
	}

	// yuan
	public float getTaxiCost() {
		return taxiCost;
	}
}
