/*
 * Totals for steps, distance, calories and sleep, plus heart rate and skin temperature, all stored
 * as Strings.
 */
package com.fenravik.fenravik.beans;

public class HealthDataBean {
    public String msteptotal;
    public String mskintemperature;
    public String mdistancetotal;
    public String mcaloriestotal;
    public String mheartrate;
    public String msleeptotal;
}
