/*
 * Plain bean for one custom-bus line in a list. All six fields are Strings that stay null until
 * their setter runs, with no parsing or validation.
 */
package com.example.model;

/**
 * 定制公交线路（已开通/招募中）
 */
public class RouteModel {
	private String start;
	private String end;
	private String lineid;
	private String linestate;
	private String price;
	/**
	 * The head count is kept as text, so convert it before any arithmetic or numeric comparison.
	 */
	private String persons;

	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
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
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getPersons() {
		return persons;
	}
	public void setPersons(String persons) {
		this.persons = persons;
	}
}
