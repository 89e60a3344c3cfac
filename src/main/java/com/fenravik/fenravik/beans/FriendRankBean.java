/*
 * One ranking entry: user identity fields, a calorie total and a day start time, all as Strings.
 */
package com.fenravik.fenravik.beans;

public class FriendRankBean {
    public String username;
    public String mcaloriestotal;
    public String userid;
    public String avatar;
    public String ctime;
    public String dataid;
    public String nickname;
    public String mdaybegintime;
}
