// Stand-in for AMap's RegeocodeAddress: the address of a point and the listed places around it (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {
	private final String formatAddress, city, adCode;
	private final List<PoiItem> pois;

	RegeocodeAddress(String formatAddress, String city, String adCode, List<PoiItem> pois) {
		this.formatAddress = formatAddress;
		this.city = city;
		this.adCode = adCode;
		this.pois = pois;
	}

	public String getFormatAddress() {
		return formatAddress;
	}

	public String getCity() {
		return city;
	}

	public String getAdCode() {
		return adCode;
	}

	public List<PoiItem> getPois() {
		return pois;
	}
}
