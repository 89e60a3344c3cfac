/*
 * Shared int status codes 1, 2, 0 and -1, and a page size of 10.
 */
package com.fenravik.fenravik.beans;

public class Constant {
    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_LOSE1 = -1;
    public static final int STATUS_0 = 0;
    public static final int PAGE_SIZE = 10;
}
