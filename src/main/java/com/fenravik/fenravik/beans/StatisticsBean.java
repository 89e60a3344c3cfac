/*
 * Per-user totals for distance, calories and steps, with a day start time, as Strings.
 */
package com.fenravik.fenravik.beans;

public class StatisticsBean {
    public String mdistancetotal;
    public String mdaybegintime;
    public String mcaloriestotal;
    public String msteptotal;
    public String userid;
}
