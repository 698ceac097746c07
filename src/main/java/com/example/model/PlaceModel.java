/*
 * Station record holding an id, runtime, name, two coordinate strings and an address, all as text.
 * The empty constructor plus setters fill a place field by field, but address has no setter, so
 * only the six-argument constructor can set it.
 */
package com.example.model;

/**
 * 站点：编号、运行时间、名称、坐标（或里程）、地址
 */
public class PlaceModel {
	private String site_id;
	private String runtime;
	private String place;
	/**
	 * Kept as given; nothing in this class checks or parses the coordinate strings.
	 */
	private String latitude;
	private String longitude;
	private String address;

	public PlaceModel() {
	}

	public PlaceModel(String site_id, String runtime, String place,
			String latitude, String longitude, String address) {
		this.site_id = site_id;
		this.runtime = runtime;
		this.place = place;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public String getSite_id() {
		return site_id;
	}
	public void setSite_id(String site_id) {
		this.site_id = site_id;
	}
	public String getRuntime() {
		return runtime;
	}
	public void setRuntime(String runtime) {
		this.runtime = runtime;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getAddress() {
		return address;
	}
}
