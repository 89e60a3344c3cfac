/*
 * One comment record: ids, content, isDel and time, the author's avatar and names, and a second
 * set of ravatar, rnickname and rusername alongside replyId and replyUserId.
 */
package com.fenravik.fenravik.beans;

public class ReviewBean {
    public String replyUserId;
    public String replyId;
    public String dynamicId;
    public String avatar;
    public String ctime;
    public String isDel;
    public String id;
    public String commentContent;
    public String ravatar;
    public String rnickname;
    public String nickname;
    public String username;
    public String rusername;
    public String userid;
}
