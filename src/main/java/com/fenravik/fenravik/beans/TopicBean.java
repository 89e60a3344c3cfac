/*
 * Serializable topic record holding ids, names, images, status and time strings. It is embedded in
 * EventBean.listTopic, so both classes must stay serializable.
 */
package com.fenravik.fenravik.beans;

import java.io.Serializable;

public class TopicBean implements Serializable {

    public String topicName;
    public String topicId;
    public String adimg;
    public String imgUrl;
    public String mtime;
    public String activityId;
    public String status;
    public String ctime;
    public String activityName;
    public String content;
    public String sorttime;
    public String isdel;

}
