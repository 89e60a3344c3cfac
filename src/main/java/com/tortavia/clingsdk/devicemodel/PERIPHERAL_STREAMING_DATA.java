package com.tortavia.clingsdk.devicemodel;

/**
 * One sample streamed by the band: a whole minute, or the running second values. epoch is in
 * seconds, skinTemperature in degrees Celsius, distance in metres and calories in kcal.
 */
public class PERIPHERAL_STREAMING_DATA {
    public long epoch;
    public int walkSteps;
    public int runSteps;
    public int distance;
    public int calories;
    public int sleepState;
    public int sleepSeconds;
    public double skinTemperature;
    public int heartRate;
    public int isWear;
    public int skinTouch;
    public int acttype;
    public int uv;
    public int voc;
    public int alcohol;
    public int activityData;

    @Override
    public String toString() {
        return "epoch=" + epoch + ", walkSteps=" + walkSteps + ", runSteps=" + runSteps + ", distance=" + distance
                + ", calories=" + calories + ", sleepState=" + sleepState + ", skinTemperature=" + skinTemperature
                + ", heartRate=" + heartRate + ", isWear=" + isWear + ", acttype=" + acttype + ", uv=" + uv;
    }
}
