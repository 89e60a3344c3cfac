package com.tortavia.clingsdk.devicemodel;

/**
 * What the band hands over to be bound to the account on the server.
 */
public class PERIPHERAL_ACCOUNT_BINDING_DATA {
    public String deviceID;
    public String token;
    public String version;
}
