package com.tortavia.clingsdk.model;

/**
 * One band connection: the band's name, when it connected and was lost (seconds, 0 while up), and
 * the GATT error codes seen, newest first, comma separated.
 */
public class ClingBleConnectionModel {
    public String mstrDeviceName;
    public long mlConnectTimestamp;
    public long mlLostTimestamp;
    public String mstrStatusCode;
}
