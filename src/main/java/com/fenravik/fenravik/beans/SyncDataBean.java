/*
 * Numeric sync record: step, sleep, calorie, sport and distance figures as ints, skin temperature
 * and sleep efficiency as floats, and mdaybegintime as a long.
 */
package com.fenravik.fenravik.beans;

public class SyncDataBean {


    public int mrsteptotal;
    public int msleeptotal;
    public int mwakeuptimes;
    public int mnsporttype;
    public int msportstimetotal;
    /**
     * Only mdaybegintime is a long, so it can hold values beyond the int range.
     */
    public long mdaybegintime;
    public int mcaloriesmetablism;
    public float mskintemperature;
    public int mcaloriestotal;
    public int msteptotal;
    public int mheartrate;
    public int mwsteptotal;
    public int mcaloriessport;
    public float msleepefficent;
    public int mdistancetotal;
}
