/*
 * Holds a comment's text and id, the commenter's fields, and the linked dynamicId and
 * dynamiccontent, all as Strings.
 */
package com.fenravik.fenravik.beans;

public class MsgReviewBean {

    public String avatar;
    public String dynamiccontent;
    public String id;
    public String nickname;
    public String commentContent;
    public String dynamicId;
    public String userid;
    public String username;
    public String ctime;
}
