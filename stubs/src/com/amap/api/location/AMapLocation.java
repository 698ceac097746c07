// Stand-in for AMap's AMapLocation: a fix from the location client stand-in, or its failure code (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.location;

public class AMapLocation {
	private final int errorCode;
	private final double latitude, longitude;
	private final String address, city, district;

	AMapLocation(int errorCode, double latitude, double longitude, String address, String city, String district) {
		this.errorCode = errorCode;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.city = city;
		this.district = district;
	}

	// 0: located; 12: no location (the real SDK's code when it has no permission or no signal)
	public int getErrorCode() {
		return errorCode;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
