/*
 * One payment row: subscription id, total pay, status and dates, all as unparsed strings.
 */
package com.fenravik.fenravik.beans;

public class MyVipPayBean {

    public String CONVERSIONSTATUS;
    public String DATETIME;
    public String ENDDATE;
    public String SUBSCRIPTIONID;
    public String TOTALPAY;
    public String STARTDATE;
}
