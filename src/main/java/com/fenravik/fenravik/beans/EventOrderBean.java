/*
 * Holds one order for an activity: the order ids and number, payment fields, status strings and
 * the contact details entered for it. All of these are public Strings that may be null.
 */
package com.fenravik.fenravik.beans;

public class EventOrderBean {
    public String activeFee;
    public String remark;
    public String paytime;
    public String isdel;
    public String topimg;
    public String payinfo;
    public String tel;
    public String idcard;
    public String age;
    public String activeName;
    public String activeId;
    public String sex;
    public String contact;
    public String prepayid;
    public String paystate;
    public String ctime;
    public String orderNo;
    public String userid;
    public String contacttel;
    public String orderStatus;
    public String email;
    public String orderId;
    public String size;
    public String name;

}
