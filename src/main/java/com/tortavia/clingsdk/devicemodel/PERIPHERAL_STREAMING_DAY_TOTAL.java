package com.tortavia.clingsdk.devicemodel;

/**
 * The band's running totals for the day that starts at or contains epoch (seconds).
 */
public class PERIPHERAL_STREAMING_DAY_TOTAL {
    public long epoch;
    public float calories;
    public float distance;
    public int heartRate;
    public int sleepSeconds;
    public int steps;
    public double skinTemperature;
    public int acttype;
    public int uv;

    @Override
    public String toString() {
        return "epoch=" + epoch + ", calories=" + calories + ", distance=" + distance + ", heartRate=" + heartRate
                + ", sleepSeconds=" + sleepSeconds + ", steps=" + steps + ", skinTemperature=" + skinTemperature;
    }
}
