package com.tortavia.clingsdk.devicemodel;

/**
 * The packet being written to the band: its bytes, when the write started (ms) and whether the
 * write has been confirmed.
 */
public class SEND_PACKET_STATE {
    public byte[] data;
    public long sendTime;
    public boolean sent;
}
