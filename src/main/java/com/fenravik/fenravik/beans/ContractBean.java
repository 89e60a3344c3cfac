/*
 * Only QUANTITY and RESTQUANTITY are ints and default to 0; the dates, unit and ids stay as
 * unparsed Strings.
 */
package com.fenravik.fenravik.beans;

public class ContractBean {

    public int QUANTITY;
    public String ENDDATE;
    public String QUANTITYUNIT;
    public String DATETIME;
    public String SUBSCRIPTIONID;
    public int RESTQUANTITY;
    public String INVOICENAME;
    public String STARTDATE;
}
