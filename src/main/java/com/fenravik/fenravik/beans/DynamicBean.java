/*
 * Serializable post record holding image strings, text, counts, and topic and author fields. It
 * declares no serialVersionUID, so changing any field changes the derived one.
 */
package com.fenravik.fenravik.beans;

import java.io.Serializable;

public class DynamicBean implements Serializable {
    public String imgs[];
    public String ctime;
    public String isTopic;
    public String dynamicContent;
    public String likeNum;
    public String topicName;
    public String commentNum;
    public String username;
    public String topicId;
    public String nickname;
    public String avatar;
    public String dynamicId;
    public String userId;
}
