/*
 * Summary figures for one series, total_num, av_num, max_num and min_num, held as doubles and
 * tagged with an int type.
 */
package com.fenravik.fenravik.beans;

public class HealthReportBean {
    /**
     * The setters store each value without checking that min_num <= av_num <= max_num.
     */
    private double total_num;
    private double av_num;
    private double max_num;
    private double min_num;
    /**
     * Unset fields read as 0 or 0.0, so a report that was never filled in looks the same as one
     * whose values are all zero.
     */
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getTotal_num() {
        return total_num;
    }

    public void setTotal_num(double total_num) {
        this.total_num = total_num;
    }

    public double getAv_num() {
        return av_num;
    }

    public void setAv_num(double av_num) {
        this.av_num = av_num;
    }

    public double getMax_num() {
        return max_num;
    }

    public void setMax_num(double max_num) {
        this.max_num = max_num;
    }

    public double getMin_num() {
        return min_num;
    }

    public void setMin_num(double min_num) {
        this.min_num = min_num;
    }
}
