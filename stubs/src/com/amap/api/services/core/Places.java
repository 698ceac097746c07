// Stand-in data for AMap's place services (PoiSearch, Inputtips, GeocodeSearch) and the location client: a small list of named places with coordinates (the real SDK needs a native renderer/device/AMap's servers).
package com.amap.api.services.core;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Places {
	// name, address, lat, lng, city, district, adcode
	private static final String[][] TABLE = {
			{ "五四广场", "东海西路", "36.062", "120.384", "青岛市", "市南区", "370202" },
			{ "中山路", "中山路", "36.066", "120.319", "青岛市", "市南区", "370202" },
			{ "青岛站", "泰安路2号", "36.064", "120.313", "青岛市", "市南区", "370202" },
			{ "青岛第一实验小学", "香港中路", "36.067", "120.382", "青岛市", "市南区", "370202" },
			{ "青岛长途汽车站", "温州路", "36.082", "120.365", "青岛市", "市北区", "370203" },
			{ "辽阳路", "辽阳西路", "36.090", "120.400", "青岛市", "市北区", "370203" },
			{ "浮山后", "福州北路", "36.105", "120.410", "青岛市", "市北区", "370203" },
			{ "石老人", "香港东路", "36.094", "120.468", "青岛市", "崂山区", "370212" },
			{ "海尔路", "海尔路", "36.101", "120.430", "青岛市", "崂山区", "370212" },
			{ "软件园", "松岭路", "36.119", "120.463", "青岛市", "崂山区", "370212" },
			{ "青岛第二中学", "松岭路", "36.110", "120.470", "青岛市", "崂山区", "370212" },
			{ "李村", "京口路", "36.157", "120.429", "青岛市", "李沧区", "370213" },
			{ "城阳汽车站", "正阳路", "36.307", "120.396", "青岛市", "城阳区", "370214" },
			{ "即墨汽车站", "烟青路", "36.389", "120.447", "青岛市", "即墨区", "370215" },
			{ "即墨古城", "鹤山路", "36.384", "120.463", "青岛市", "即墨区", "370215" },
			{ "金沙滩", "金沙滩路", "35.960", "120.253", "青岛市", "黄岛区", "370211" },
			{ "胶州汽车站", "广州北路", "36.285", "120.033", "青岛市", "胶州市", "370281" },
			{ "济南长途汽车总站", "济泺路", "36.693", "116.997", "济南市", "天桥区", "370105" },
			{ "烟台汽车总站", "西大街", "37.544", "121.386", "烟台市", "芝罘区", "370602" } };

	private static List<PoiItem> all;

	public static synchronized List<PoiItem> all() {
		if (all == null) {
			all = new ArrayList<PoiItem>();
			for (String[] r : TABLE) {
				all.add(new PoiItem(r[0], r[1], new LatLonPoint(Double.parseDouble(r[2]), Double.parseDouble(r[3])),
						r[4], r[5], r[6]));
			}
		}
		return all;
	}

	// name or address contains the keyword; city empty, or the place's city starts with it ("青岛" or "青岛市")
	public static List<PoiItem> search(String keyword, String city) {
		List<PoiItem> found = new ArrayList<PoiItem>();
		String c = city == null ? "" : city.replace("市", "");
		if (keyword == null || keyword.trim().isEmpty()) {
			return found;
		}
		for (PoiItem p : all()) {
			if ((p.getTitle().contains(keyword) || p.getSnippet().contains(keyword)) && p.getCityName().startsWith(c)) {
				found.add(p);
			}
		}
		return found;
	}

	public static float distance(LatLonPoint a, LatLonPoint b) {
		return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
				new LatLng(b.getLatitude(), b.getLongitude()));
	}

	// every place, nearest first
	public static List<PoiItem> byDistance(final LatLonPoint from) {
		List<PoiItem> list = new ArrayList<PoiItem>(all());
		Collections.sort(list, Comparator.comparingDouble(p -> distance(from, p.getLatLonPoint())));
		return list;
	}
}
