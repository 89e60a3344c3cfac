/*
 * Profile summary as Strings; the fans, follows and dynamics counts are stored as text, not
 * numbers.
 */
package com.fenravik.fenravik.beans;

public class FriendInfoBean {

    public String city;
    public String fans;
    public String follows;
    public String restype;
    public String dynamics;
    public String nickname;
    public String gender;
    public String username;
    public String avatar;
}
