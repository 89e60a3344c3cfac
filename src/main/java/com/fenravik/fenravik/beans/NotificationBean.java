/*
 * ctime is a long, unlike the String fields around it, so it defaults to 0 when absent.
 */
package com.fenravik.fenravik.beans;

public class NotificationBean {

    public String message;
    public String messageScope;
    public String id;
    public long ctime;
    public String messageType;
    public String userid;
    public String linkId;
}
