/*
 * Holds one record of four hongBao strings keyed by a String id, and is Serializable. The id
 * carries @Id and the other fields carry @Column for the ORM libraries imported here. Instances
 * come from the five-argument constructor or from the empty one plus setters, and no value is
 * parsed or checked.
 */
package com.example.model;

import com.orm.db.annotation.Column;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class MineDiscount implements Serializable{

	
	@Transient
	private static final long serialVersionUID = 1L;
	
	@Id
	private String id;
	
	/**
	 * The amount is kept as text, so callers parse it before any arithmetic and handle null or
	 * non-numeric values.
	 */
	@Column
	private String hongBaoPrice;
	@Column
	private String hongBaoRiQiFanWei;
	@Column
	private String hongBaoStatus;
	@Column
	private String hongBaoType;
	
	public MineDiscount() {
		super();
	}
	public MineDiscount(String id, String hongBaoPrice,
			String hongBaoRiQiFanWei, String hongBaoStatus, String hongBaoType) {
		super();
		this.id = id;
		this.hongBaoPrice = hongBaoPrice;
		this.hongBaoRiQiFanWei = hongBaoRiQiFanWei;
		this.hongBaoStatus = hongBaoStatus;
		this.hongBaoType = hongBaoType;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHongBaoPrice() {
		return hongBaoPrice;
	}
	public void setHongBaoPrice(String hongBaoPrice) {
		this.hongBaoPrice = hongBaoPrice;
	}
	public String getHongBaoRiQiFanWei() {
		return hongBaoRiQiFanWei;
	}
	public void setHongBaoRiQiFanWei(String hongBaoRiQiFanWei) {
		this.hongBaoRiQiFanWei = hongBaoRiQiFanWei;
	}
	public String getHongBaoStatus() {
		return hongBaoStatus;
	}
	public void setHongBaoStatus(String hongBaoStatus) {
		this.hongBaoStatus = hongBaoStatus;
	}
	public String getHongBaoType() {
		return hongBaoType;
	}
	public void setHongBaoType(String hongBaoType) {
		this.hongBaoType = hongBaoType;
	}
	/**
	 * Omits id, so two records that differ only in their key print the same.
	 */
	@Override
	public String toString() {
		return "MineDiscount [hongBaoPrice=" + hongBaoPrice
				+ ", hongBaoRiQiFanWei=" + hongBaoRiQiFanWei
				+ ", hongBaoStatus=" + hongBaoStatus + ", hongBaoType="
				+ hongBaoType + "]";
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
	
}
