/*
 * Holds three strings, Code, Msg and pay_info, read and written through plain accessors; there is
 * no explicit constructor or validation, so every field starts null.
 */
package com.example.model;

public class Szrmb {
    private String Code;
    private String Msg;
    private String pay_info;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getPay_info() {
        return pay_info;
    }

    public void setPay_info(String pay_info) {
        this.pay_info = pay_info;
    }

}
