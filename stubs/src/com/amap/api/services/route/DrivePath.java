// Stand-in for AMap's DrivePath: a drive route's length in metres and time in seconds (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.route;

public class DrivePath {
	private final float distance;
	private final long duration;

	DrivePath(float distance, long duration) {
		this.distance = distance;
		this.duration = duration;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}
}
