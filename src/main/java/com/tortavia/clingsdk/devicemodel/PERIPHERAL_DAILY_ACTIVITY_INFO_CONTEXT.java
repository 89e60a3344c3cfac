package com.tortavia.clingsdk.devicemodel;

/**
 * Today's summary as the band keeps it. skinTempeature is in tenths of a degree, so 365 is 36.5.
 */
public class PERIPHERAL_DAILY_ACTIVITY_INFO_CONTEXT {
    public int caloriesIdle;
    public int caloriesActive;
    public int distance;
    public int heartRate;
    public int sleepLightSeconds;
    public int sleepRemSeconds;
    public int sleepSoundSeconds;
    public int steps;
    public int skinTempeature;
    public int acttype;
    public int uv;
}
