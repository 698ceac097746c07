/*
 * Carries eight String values for one record, starting with the same L_id and Deptime pair that
 * TimeModel holds, though it does not extend that class. Values come from the eight-argument
 * constructor or from the empty constructor followed by setters, and nothing is checked or
 * converted on the way in.
 */
package com.example.model;

public class CjkcPinTimeModel {
	private String L_id;
	private String Deptime;
	private String ydzs;
	private String cc;//车次号
	private String zws;//总票数
	/**
	 * Counts and price are kept as text, so any arithmetic, such as comparing yp with zws, means
	 * the caller parses them first and handles null or non-numeric values.
	 */
	private String yp;//余票数
	private String yfkzs;
	private String price;//价格
	
	public String getL_id() {
		return L_id;
	}
	public void setL_id(String l_id) {
		L_id = l_id;
	}
	public String getDeptime() {
		return Deptime;
	}
	public void setDeptime(String deptime) {
		Deptime = deptime;
	}
	
	
	public String getYdzs() {
		return ydzs;
	}
	public void setYdzs(String ydzs) {
		this.ydzs = ydzs;
	}
	
	
	public String getCc() {
		return cc;
	}
	public void setCc(String cc) {
		this.cc = cc;
	}
	public String getZws() {
		return zws;
	}
	public void setZws(String zws) {
		this.zws = zws;
	}
	public String getYp() {
		return yp;
	}
	public void setYp(String yp) {
		this.yp = yp;
	}
	public String getYfkzs() {
		return yfkzs;
	}
	public void setYfkzs(String yfkzs) {
		this.yfkzs = yfkzs;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public CjkcPinTimeModel(String l_id, String deptime, String ydzs, String cc,
			String zws, String yp, String yfkzs, String price) {
		super();
		L_id = l_id;
		Deptime = deptime;
		this.ydzs = ydzs;
		this.cc = cc;
		this.zws = zws;
		this.yp = yp;
		this.yfkzs = yfkzs;
		this.price = price;
	}
	public CjkcPinTimeModel() {
		super();
	}
	
	
}
