// Stand-in for AMap's InputtipsQuery: the typed text and the city to look in ("" for all) (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.help;

public class InputtipsQuery {
	final String keyword, city;

	public InputtipsQuery(String keyword, String city) {
		this.keyword = keyword;
		this.city = city;
	}
}
