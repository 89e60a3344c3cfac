/*
 * Holds the same four check fields as ClassBean, without name or STORE_ID.
 */
package com.fenravik.fenravik.beans;

public class TrainingRecordsBean {

    public String CHECKIOID;
    public String FITMEMBER_FITMEMBERID;
    public String DIRECTION;
    public String CHECKTIME;
}
