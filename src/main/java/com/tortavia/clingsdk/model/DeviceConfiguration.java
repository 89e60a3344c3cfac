package com.tortavia.clingsdk.model;

/**
 * Band settings as the app keeps them. Flags are 0/1, intervals in minutes, screen times in
 * seconds, idle-alert start and end are hours. language is the band language (0 English, 1 simplified
 * Chinese, 2 traditional Chinese).
 */
public class DeviceConfiguration {
    public int bActFlipWristEn;
    public int bActHoldEn;
    public int nActHoldInterval;
    public int bActTapEn;
    public int nActTaptimes;
    public int nScreenOffNormal;
    public int nScreenOffHR;
    public int bNavShakeWrist;
    public int bNavTapEn;
    public int nNavTapTimes;
    public int bStreamingEnOnFG;
    public int hrDayInterval;
    public int hrNightInterval;
    public int tempDayInterval;
    public int tempNightInterval;
    public int bIdleAlertEn;
    public int idleAlertInterval;
    public int idleAlertHourStart;
    public int idleAlertHourEnd;
    public int nSleepSensitivity;
    public int nStepSensitivity;
    public int bWeekendAlarmDisabled;
    public String sDeviceLanguage;
    public int language;
    public int nVocSampleRate;
    public int nAlcoholSensitivity;
}
