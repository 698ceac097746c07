/*
 * Plain bean for one custom school-bus line. It carries the same fields as RouteModel plus
 * linename and school_id, all Strings that start null and are never validated.
 */
package com.example.model;

/**
 * 定制校车线路
 */
public class SchoolRouteModel {
	private String start;
	private String end;
	private String lineid;
	private String linename;
	private String linestate;
	/**
	 * Price is kept as text, so parse it before doing arithmetic.
	 */
	private String price;
	private String persons;
	/**
	 * A String like SchoolModel's school_id, so comparing the two needs equals rather than ==.
	 */
	private String school_id;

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
	public String getLinename() {
		return linename;
	}
	public void setLinename(String linename) {
		this.linename = linename;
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
	public String getSchool_id() {
		return school_id;
	}
	public void setSchool_id(String school_id) {
		this.school_id = school_id;
	}
}
