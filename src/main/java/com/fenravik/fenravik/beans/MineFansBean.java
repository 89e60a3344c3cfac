/*
 * Follower entry with user identity strings and an int rstype that defaults to 0.
 */
package com.fenravik.fenravik.beans;

public class MineFansBean {

    public String avatar;
    public String nickname;
    public String userid;
    public String belongToId;
    public String username;
    public int rstype;
}
