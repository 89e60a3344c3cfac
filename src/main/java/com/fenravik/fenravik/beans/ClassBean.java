/*
 * Public-field record pairing CHECKIOID and CHECKTIME with DIRECTION, the member and store ids,
 * and a name.
 */
package com.fenravik.fenravik.beans;

public class ClassBean {
    public String CHECKIOID;
    public String CHECKTIME;
    public String DIRECTION;
    public String FITMEMBER_FITMEMBERID;
    public String name;
    public String STORE_ID;
}
