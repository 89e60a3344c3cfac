/*
 * Points entry with count, type, source, creation time and member id, all as public Strings.
 */
package com.fenravik.fenravik.beans;

public class IntegralDetailsBean {
    public String points;
    public String COUNT;
    public String TYPE;
    public String ID;
    public String SOURCE_TYPE;
    public String CREATE_TIME;
    public String FITMEMBER_ID;
    public String SOURCE;
}
