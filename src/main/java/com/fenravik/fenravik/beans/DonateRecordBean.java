/*
 * One record as public Strings: calorie, money, status, time, user, id and remark.
 */
package com.fenravik.fenravik.beans;

public class DonateRecordBean {

    public String calorie;
    public String status;
    public String ctime;
    public String money;
    public String userid;
    public String id;
    public String remark;
}
