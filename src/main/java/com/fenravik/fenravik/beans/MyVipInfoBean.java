/*
 * Member profile strings: gender, name, telephone, id number, store name and end date.
 */
package com.fenravik.fenravik.beans;

public class MyVipInfoBean {
    public String FITMEMBERGENDER;
    public String FITMEMBERNAME;
    public String FITMEMBERTELEPHONE;
    public String storename;
    public String IDNUMBER;
    public String enddate;
}
