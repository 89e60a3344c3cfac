package com.tortavia.clingsdk.model;

/**
 * Which phone events the band shows: 1 on, 0 off.
 */
public class DeviceNotification {
    public int incomingcall;
    public int missedcall;
    public int social;
}
