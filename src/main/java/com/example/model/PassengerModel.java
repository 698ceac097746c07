/*
 * Holds one passenger record: id, the three pass* strings, the attend* strings, grade and class, a
 * second contact, a float price, an int type and the isdefaultgetticket flag. The object is
 * Serializable; id carries @Id and most other fields carry @Column, while city and blingIcon carry
 * no annotation. The eight-argument constructor fills id, passName, passId, passTelep, price,
 * type, isdefaultgetticket and passengerIDKey, leaving every other field null or zero until its
 * setter is called.
 */
package com.example.model;

import com.orm.db.annotation.Column;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

public class PassengerModel implements Serializable{
    
    @Transient
    private static final long serialVersionUID = 1L;
    
    @Column
    private String passengerIDKey;
    
    @Id
    private String id;//编号
    @Column
    private String passName;//乘车人名字
    @Column
    private String passId;//乘车人证件号
    @Column
    private String passTelep;//乘车人电话
    
    @Column
    private String attendName;//和乘车人有关的学生信息
    @Column
    private String attendID;//和乘车人有关的学生信息
    @Column
    private String attendCID;//学生证号
    private String city;
    @Column
    private String s_grade;
    @Column
    private String s_class;
    @Column
    private String contactname2;
    @Column
    private String contacttel2;
    
    /**
     * Stored as a float, unlike the String prices in the other models here, so callers convert or
     * format it before showing or combining it with those.
     */
    @Column
    private float price;
    
    @Column
    private int type;
    
    /**
     * An int used as a flag; nothing limits it to 0 or 1, so any int passed in is stored.
     */
    @Column
    private int isdefaultgetticket;//是否默认的取票人

    private int blingIcon;//是否显示

    public PassengerModel() {
        super();
    }

    /**
     * Parameters run id, passName, passId, passTelep, price, type, isdefaultgetticket,
     * passengerIDKey; passName, passId and passTelep are all Strings, so swapping any two still
     * compiles.
     */
    public PassengerModel(String id, String passName, String passId,
                          String passTelep, float price, int type, int isdefaultgetticket, String passengerIDKey) {
        super();
        this.id = id;
        this.passId = passId;
        this.passName = passName;
        this.passTelep = passTelep;
        this.price = price;
        this.type = type;
        this.isdefaultgetticket = isdefaultgetticket;
        this.passengerIDKey = passengerIDKey;
    }

    public int getBlingIcon() {
        return blingIcon;
    }

    public void setBlingIcon(int blingIcon) {
        this.blingIcon = blingIcon;
    }

    public String getAttendName() {
        return attendName;
    }

    public void setAttendName(String attendName) {
        this.attendName = attendName;
    }

    public String getAttendCID() {
        return attendCID;
    }

    public void setAttendCID(String attendCID) {
        this.attendCID = attendCID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getS_grade() {
        return s_grade;
    }

    public void setS_grade(String s_grade) {
        this.s_grade = s_grade;
    }

    public String getS_class() {
        return s_class;
    }

    public void setS_class(String s_class) {
        this.s_class = s_class;
    }

    public String getContactname2() {
        return contactname2;
    }

    public void setContactname2(String contactname2) {
        this.contactname2 = contactname2;
    }

    public String getContacttel2() {
        return contacttel2;
    }

    public void setContacttel2(String contacttel2) {
        this.contacttel2 = contacttel2;
    }

    public String getPassengerIDKey() {
        return passengerIDKey;
    }

    public void setPassengerIDKey(String passengerIDKey) {
        this.passengerIDKey = passengerIDKey;
    }

    public int getIsdefaultgetticket() {
        return isdefaultgetticket;
    }
    public void setIsdefaultgetticket(int isdefaultgetticket) {
        this.isdefaultgetticket = isdefaultgetticket;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public float getPrice() {
        return price;
    }
    public void setPrice(float price) {
        this.price = price;
    }
    /**
     * Prints only id and the three pass* fields, leaving out the attend* fields, contacts, price,
     * type and flags.
     */
    @Override
    public String toString() {
        return "PassengerModel [id=" + id + ", passName=" + passName
                + ", passId=" + passId + ", passTelep=" + passTelep
                + "]";
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPassName() {
        return passName;
    }

    public void setPassName(String passName) {
        this.passName = passName;
    }

    public String getPassId() {
        return passId;
    }

    public void setPassId(String passId) {
        this.passId = passId;
    }

    public String getPassTelep() {
        return passTelep;
    }

    public void setPassTelep(String passTelep) {
        this.passTelep = passTelep;
    }

    //和乘车人有关的学生Id
    public String getAttendID() {
        return attendID;
    }

    public void setAttendID(String attendID) {
        this.attendID = attendID;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
