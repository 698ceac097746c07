/*
 * Holds one entry of four strings, each marked @Column so the ORM library can map it to a column,
 * and is Serializable so an instance can be passed along whole. It is built empty and filled by
 * setters or built in one step by the four-argument constructor; no field is validated, and
 * toString prints all four.
 */
package com.example.model;

import com.orm.db.annotation.Column;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

public class HelpThreeModel implements Serializable{
	
	@Transient
	private static final long serialVersionUID = 1L;
	
	@Column  
	private String ServiceQAContentID;
	@Column  
	private String ServiceQATypeID;
	@Column  
	private String ServiceQContent;
	@Column  
	private String ServiceAContent;
	public String getServiceQAContentID() {
		return ServiceQAContentID;
	}
	public void setServiceQAContentID(String serviceQAContentID) {
		ServiceQAContentID = serviceQAContentID;
	}
	public String getServiceQATypeID() {
		return ServiceQATypeID;
	}
	public void setServiceQATypeID(String serviceQATypeID) {
		ServiceQATypeID = serviceQATypeID;
	}
	public String getServiceQContent() {
		return ServiceQContent;
	}
	public void setServiceQContent(String serviceQContent) {
		ServiceQContent = serviceQContent;
	}
	public String getServiceAContent() {
		return ServiceAContent;
	}
	public void setServiceAContent(String serviceAContent) {
		ServiceAContent = serviceAContent;
	}
	
	
	@Override
	public String toString() {
		return "HelpThreeModel [ServiceQAContentID=" + ServiceQAContentID
				+ ", ServiceQATypeID=" + ServiceQATypeID + ", ServiceQContent="
				+ ServiceQContent + ", ServiceAContent=" + ServiceAContent
				+ "]";
	}
	public HelpThreeModel(String serviceQAContentID, String serviceQATypeID,
			String serviceQContent, String serviceAContent) {
		super();
		ServiceQAContentID = serviceQAContentID;
		ServiceQATypeID = serviceQATypeID;
		ServiceQContent = serviceQContent;
		ServiceAContent = serviceAContent;
	}
	public HelpThreeModel() {
		super();
	}
	/**
	 * Exposes the fixed serialization version, 1L, through a static getter.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
