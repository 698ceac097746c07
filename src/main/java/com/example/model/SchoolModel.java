/*
 * School record built once through the constructor and read through getters. It has no setters, so
 * it stays fixed, and Serializable lets it travel as an Intent extra.
 */
package com.example.model;

import java.io.Serializable;

/**
 * 学校，随 Intent 传递
 */
public class SchoolModel implements Serializable {
	/**
	 * Leave this value unchanged when editing fields so serialized copies still read back.
	 */
	private static final long serialVersionUID = 1L;
	private String school_id;
	private String school_name;
	private String school_type;
	/**
	 * Coordinates stay as Strings here, unlike the doubles in PositionEntity.
	 */
	private String longitude;
	private String latitude;

	public SchoolModel(String school_id, String school_name,
			String school_type, String longitude, String latitude) {
		this.school_id = school_id;
		this.school_name = school_name;
		this.school_type = school_type;
		this.longitude = longitude;
		this.latitude = latitude;
	}

	public String getSchool_id() {
		return school_id;
	}
	public String getSchool_name() {
		return school_name;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}
}
