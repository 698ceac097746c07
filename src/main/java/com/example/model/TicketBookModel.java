/*
 * Holds one ticket record made entirely of strings: endpoints, two prices, cc, start time,
 * hasTicket, cx, station codes, lc, cityID and fcsjDate, plus tsfcsj, etpj and remark. It is
 * Serializable; id carries @Id, thirteen fields carry @Column, and tsfcsj, etpj and remark carry
 * no annotation. Instances come from the thirteen-argument constructor or from the empty one plus
 * setters. Nothing is parsed or checked.
 */
package com.example.model;

import com.orm.db.annotation.Column;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class TicketBookModel implements Serializable{
    
    @Transient
    private static final long serialVersionUID = 1L;
    
    @Id
    private String id;

    @Column
    private String start;
    @Column
    private String end;
    /**
     * true_price and price are separate strings; nothing here links or compares them, and both
     * need parsing before arithmetic.
     */
    @Column
    private String true_price;
    @Column
    private String price;
    @Column
    private String cc;
    
    @Column
    private String start_time;
    /**
     * Text, not a boolean, so callers compare its string value rather than testing it directly.
     */
    @Column
    private String hasTicket;
    @Column
    private String cx;//车型;
    @Column
    private String startbm;//车次始发站编码;
    @Column
    private String endbm;//车次末尾站编码;
    @Column
    private String lc;//行程;
    @Column
    private String cityID;//城市编号;
    
    /**
     * Mapped, but not a constructor parameter, so it stays null after the long constructor unless
     * setFcsjDate is called.
     */
    @Column
    private String fcsjDate;
    private String tsfcsj;
    private String etpj;
    
    
    private String remark;
    
    public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getTsfcsj() {
		return tsfcsj;
	}

	public void setTsfcsj(String tsfcsj) {
		this.tsfcsj = tsfcsj;
	}

	public String getEtpj() {
		return etpj;
	}

	public void setEtpj(String etpj) {
		this.etpj = etpj;
	}
    
    public String getFcsjDate() {
        return fcsjDate;
    }

    public void setFcsjDate(String fcsjDate) {
        this.fcsjDate = fcsjDate;
    }

    public String getStartbm() {
        return startbm;
    }

    public void setStartbm(String startbm) {
        this.startbm = startbm;
    }

    public String getEndbm() {
        return endbm;
    }

    public void setEndbm(String endbm) {
        this.endbm = endbm;
    }

    public String getLc() {
        return lc;
    }

    public void setLc(String lc) {
        this.lc = lc;
    }

    public String getCx() {
        return cx;
    }

    public void setCx(String cx) {
        this.cx = cx;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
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
    public String getTrue_price() {
        return true_price;
    }
    public void setTrue_price(String true_price) {
        this.true_price = true_price;
    }
    public String getCc() {
        return cc;
    }
    public void setCc(String cc) {
        this.cc = cc;
    }
    public String getStart_time() {
        return start_time;
    }
    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }
    public String getHasTicket() {
        return hasTicket;
    }
    public void setHasTicket(String hasTicket) {
        this.hasTicket = hasTicket;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Covers only the first eight fields; cx, the station codes, lc, cityID, fcsjDate, tsfcsj,
     * etpj and remark are left out of the text.
     */
    @Override
    public String toString() {
        return "AlreadyRouteModel [id=" + id + ", start=" + start + ", end="
                + end + ", true_price=" + true_price + ", price=" + price
                + ", cc=" + cc + ", start_time=" + start_time
                + ", hasTicket=" + hasTicket + "]";
    }

    /**
     * The parameter order runs startbm, endbm, lc, cx, cityID, while assignment runs cx first.
     * Callers must follow the parameter list, not the field order. All of these are strings, so a
     * misplaced argument still compiles.
     */
    public TicketBookModel(String id, String start, String end,
                           String true_price, String price, String cc, String start_time,
                           String hasTicket, String startbm, String endbm, String lc, String cx, String cityID) {
        super();
        // Every argument is stored exactly as given, with no trimming or null check, and each
        // field gets only its own parameter.
        this.id = id;
        this.start = start;
        this.end = end;
        this.true_price = true_price;
        this.price = price;
        this.cc = cc;
        this.start_time = start_time;
        this.hasTicket = hasTicket;
        this.cx = cx;
        this.startbm = startbm;
        this.endbm = endbm;
        this.lc = lc;
        this.cityID = cityID;
    }

    public TicketBookModel() {
        super();
    }

    /**
     * Returns the fixed serialization version, 1L.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }




}
