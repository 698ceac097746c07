// Stand-in for AMap's RegeocodeResult: the answer of a reverse geocode (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.geocoder;

public class RegeocodeResult {
	private final RegeocodeAddress address;

	RegeocodeResult(RegeocodeAddress address) {
		this.address = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return address;
	}
}
