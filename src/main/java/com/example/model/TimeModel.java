/*
 * Pairs an L_id string with a Deptime string, set by the two-argument constructor or by setters;
 * CjkcPinTimeModel repeats this pair alongside six more fields.
 */
package com.example.model;

public class TimeModel {
	private String L_id;
	private String Deptime;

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
	
	@Override
	public String toString() {
		return "TimeModel [L_id=" + L_id + ", Deptime=" + Deptime + "]";
	}
	public TimeModel(String l_id, String deptime) {
		super();
		L_id = l_id;
		Deptime = deptime;
	}
	public TimeModel() {
		super();
	}
	
	
	
}
