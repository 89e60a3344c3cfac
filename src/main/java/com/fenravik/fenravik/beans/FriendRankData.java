/*
 * Groups a FriendRankBean array with a separate calorie total and a rank string.
 */
package com.fenravik.fenravik.beans;

public class FriendRankData {

    public String mcaloriestotal;
    public String rank;
    public FriendRankBean[] rankList;
}
