/*
 * Wraps an array of DonateRecordBean entries together with summed calorie and money strings.
 */
package com.fenravik.fenravik.beans;

public class DonationLogData {

    public DonateRecordBean[] list;
    public String sum_calorie;
    public String sum_money;
}
