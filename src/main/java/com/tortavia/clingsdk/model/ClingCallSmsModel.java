package com.tortavia.clingsdk.model;

/**
 * The latest call or message to show on the band. mnType is the ClingCommunicatorService
 * ID_SYSTEM_* code: 1 incoming call, 2 missed call, 4 message.
 */
public class ClingCallSmsModel {
    public int mnType;
    public String mstrNameOrPhoneNo;
    public String mstrText;

    public ClingCallSmsModel(int type, String nameOrPhoneNo, String text) {
        mnType = type;
        mstrNameOrPhoneNo = nameOrPhoneNo;
        mstrText = text;
    }
}
