/*
 * Record of one order. Thirteen fields are fixed by the constructor and have no setters;
 * refundbuttonfg alone is set later through its setter, so it is null until then.
 */
package com.example.model;

/**
 * 我的订单列表中的一条订单
 */
public class OrderModel {
	private String id;
	private String trainNumber;// 车次
	private String date;// 发车时间
	private String startStation;
	private String endStation;
	private String startTime;
	private String endTime;
	private String price;
	private String count;
	private String fg;// 订单状态
	private String orderID;
	private String orderType;
	private String outsideorderid;
	private String refundbuttonfg;

	/**
	 * Thirteen String parameters in a row, so a swapped argument compiles silently; keep the
	 * declared order from id through outsideorderid.
	 */
	public OrderModel(String id, String trainNumber, String date,
			String startStation, String endStation, String startTime,
			String endTime, String price, String count, String fg,
			String orderID, String orderType, String outsideorderid) {
		this.id = id;
		this.trainNumber = trainNumber;
		this.date = date;
		this.startStation = startStation;
		this.endStation = endStation;
		this.startTime = startTime;
		this.endTime = endTime;
		this.price = price;
		this.count = count;
		this.fg = fg;
		this.orderID = orderID;
		this.orderType = orderType;
		this.outsideorderid = outsideorderid;
	}

	public String getTrainNumber() {
		return trainNumber;
	}
	public String getDate() {
		return date;
	}
	public String getStartStation() {
		return startStation;
	}
	public String getEndStation() {
		return endStation;
	}
	public String getStartTime() {
		return startTime;
	}
	public String getFg() {
		return fg;
	}
	public String getOrderID() {
		return orderID;
	}
	public String getOrderType() {
		return orderType;
	}
	public String getOutsideorderid() {
		return outsideorderid;
	}
	public String getRefundbuttonfg() {
		return refundbuttonfg;
	}
	public void setRefundbuttonfg(String refundbuttonfg) {
		this.refundbuttonfg = refundbuttonfg;
	}
}
