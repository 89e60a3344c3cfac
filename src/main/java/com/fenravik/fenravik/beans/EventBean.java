/*
 * Serializable record for one activity: its name, fee, dates, images, location string and an array
 * of TopicBean entries. Flag fields such as isAge, isSex, isName and isTel are held as text rather
 * than booleans.
 */
package com.fenravik.fenravik.beans;

import java.io.Serializable;

public class EventBean implements Serializable {

    public String lonLat;
    public String activeName;
    /**
     * TopicBean is itself Serializable, so serializing an EventBean carries the whole listTopic
     * array along with it.
     */
    public TopicBean[] listTopic;
    public String isAge;
    public String pushstate;
    public String score;
    public String remark;
    public String activeFee;
    public String isSex;
    public String isName;
    public String isTel;
    public String ctime;
    public String activeDetail;
    public String topimg;
    public String isContact;
    public String isSize;
    public String typeId;
    public String contentId;
    public String sortNum;
    public String isIdcard;
    public String isContacttel;
    public String clubId;
    public String mtime;
    public String pushtime;
    public String activeProtocol;
    public String isEmail;
    public String begindate;
    public String enddate;
    public String activeNo;
    public String adimg;
    public String activeType;

}
