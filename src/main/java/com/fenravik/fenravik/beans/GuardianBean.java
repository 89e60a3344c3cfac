/*
 * Contact record linking a userid to an sos name, phone, image, relationship and status, all as
 * Strings.
 */
package com.fenravik.fenravik.beans;

public class GuardianBean {


    public String sosid;
    public String userid;
    public String minename;
    public String sosimg;
    public String ctime;
    public String status;
    public String relationship;
    public String sosphone;
    public String sosname;
}
