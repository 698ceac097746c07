/*
 * Mutable record of one custom trip. The constructor fixes id, time, type, both stations and
 * price. Line id, line state, style, city and school id stay null until their setters run, so code
 * that reads them must allow for null.
 */
package com.example.model;

/**
 * 我的定制行程
 */
public class CustomizedModel {
	private String id;
	private String time;
	private String type;
	private String startStation;
	private String endStation;
	private String price;
	private String lineid;
	private String linestate;
	private String dz_style;// dzgj 定制公交 / dzxc 定制校车
	private String cityID;
	private String school_id;

	/**
	 * Sets only six of the eleven fields; the other five have to be filled through setters.
	 */
	public CustomizedModel(String id, String time, String type,
			String startStation, String endStation, String price) {
		this.id = id;
		this.time = time;
		this.type = type;
		this.startStation = startStation;
		this.endStation = endStation;
		this.price = price;
	}

	public String getTime() {
		return time;
	}
	public String getType() {
		return type;
	}
	public String getStartStation() {
		return startStation;
	}
	public String getEndStation() {
		return endStation;
	}
	public String getPrice() {
		return price;
	}
	public String getLineid() {
		return lineid;
	}
	public void setLineid(String lineid) {
		this.lineid = lineid;
	}
	public String getLinestate() {
		return linestate;
	}
	public void setLinestate(String linestate) {
		this.linestate = linestate;
	}
	public String getDz_style() {
		return dz_style;
	}
	public void setDz_style(String dz_style) {
		this.dz_style = dz_style;
	}
	public String getCityID() {
		return cityID;
	}
	public void setCityID(String cityID) {
		this.cityID = cityID;
	}
	public String getSchool_id() {
		return school_id;
	}
	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
}
