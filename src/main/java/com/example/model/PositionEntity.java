/*
 * Holds one map point set through the constructor. The getters return the fields unchanged, and
 * because the fields are public, any holder can also change them later.
 */
package com.example.model;

/**
 * 地图上的一个位置：经纬度、地址和城市（字段公开，调用方直接读写）
 */
public class PositionEntity {
	public double latitude;
	public double longitude;
	public String address;
	public String city;

	public PositionEntity(double latitude, double longitude, String address, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		this.city = city;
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
}
