/*
 * userid and dynamicId are boxed Integers, so absent values are null, not 0.
 */
package com.fenravik.fenravik.beans;

public class LikeBean {
    public String avatar;
    public String dynamicContent;
    public Integer userid;
    public String ctime;
    public String nickname;
    public Integer dynamicId;
    public String username;
}
