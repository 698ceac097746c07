/*
 * Fixed record of one intercity carpool line, with every value kept as the string it was given.
 * All fields are set only by the constructor, and there are no setters, so a line cannot change
 * after it is built.
 */
package com.example.model;

/**
 * 城际拼车线路
 */
public class CjkcPinLine {
	private String lineName;
	private String startName;
	private String endName;
	private String price;
	private String runTime;
	private String tuJing;// 途径
	private String lineNum;// 线路编号
	private String carType;// 车型
	private String seatCount;// 座位数
	private String carBh;// 车型编号

	/**
	 * All ten parameters are Strings, so arguments passed in the wrong order compile without
	 * error; keep the order lineName, startName, endName, price, runTime, tuJing, lineNum,
	 * carType, seatCount, carBh.
	 */
	public CjkcPinLine(String lineName, String startName, String endName,
			String price, String runTime, String tuJing, String lineNum,
			String carType, String seatCount, String carBh) {
		this.lineName = lineName;
		this.startName = startName;
		this.endName = endName;
		this.price = price;
		this.runTime = runTime;
		this.tuJing = tuJing;
		this.lineNum = lineNum;
		this.carType = carType;
		this.seatCount = seatCount;
		this.carBh = carBh;
	}

	public String getLineName() {
		return lineName;
	}
	public String getStartName() {
		return startName;
	}
	public String getEndName() {
		return endName;
	}
	public String getPrice() {
		return price;
	}
	public String getRunTime() {
		return runTime;
	}
	public String getTuJing() {
		return tuJing;
	}
	public String getLineNum() {
		return lineNum;
	}
	public String getCarBh() {
		return carBh;
	}
}
