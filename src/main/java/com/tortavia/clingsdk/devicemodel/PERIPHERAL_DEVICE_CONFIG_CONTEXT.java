package com.tortavia.clingsdk.devicemodel;

/**
 * Settings sent to the band in one go. Intervals are in milliseconds, screen-on times in seconds,
 * idle-alert start and end are hours of the day.
 */
public class PERIPHERAL_DEVICE_CONFIG_CONTEXT {
    public int PPGDayIntervalMilliSec;
    public int PPGNightIntervalMilliSec;
    public int SkinTempDayIntervalMilliSec;
    public int SkinTempNightIntervalMilliSec;
    public boolean bUIScreenActivateWristFlip;
    public boolean bUIScreenActivatePressHold1s;
    public boolean bUIScreenActivatePressHold3s;
    public boolean bUIScreenTapping;
    public boolean bUINavigationTapping;
    public boolean bUINavigationWristShaking;
    public int idleAlertTimeInMinutes;
    public int idleAlertTimeStart;
    public int idleAlertTimeEnd;
    public int screenOnTimeGeneral;
    public int screenOnTimeHeartRate;
    public int sleepSensitivity;
    public int stepSensitivity;
    public boolean bReminderOffWeekends;
    public int vocSampleRate;
    public int alcoholSensitivity;
}
