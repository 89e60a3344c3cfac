/*
 * Counts of likes, fans and comments held as ints that default to 0, plus a userid.
 */
package com.fenravik.fenravik.beans;

public class MsgCenterBean {

    public int likenum;
    public int fansnum;
    public int commentnum;
    public String userid;
}
