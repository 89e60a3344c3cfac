/*
 * Holds the identity and version strings a band reports about itself. setDevInfo copies them field
 * by field from another instance, and toString renders them for logging.
 */
package com.tortavia.clingsdk.devicemodel;

/**
 * What the band reports about itself. bondEpoch is the binding time in seconds, 0 when unknown.
 */
public class PERIPHERAL_DEVICE_INFO_CONTEXT {
    public String clingId;
    public String softwareVersion;
    public String modelNumber;
    public String touchVersion;
    public long bondEpoch;

    /**
     * Overwrites all five fields with those of info; a null info throws NullPointerException.
     */
    public void setDevInfo(PERIPHERAL_DEVICE_INFO_CONTEXT info) {
        clingId = info.clingId;
        softwareVersion = info.softwareVersion;
        modelNumber = info.modelNumber;
        touchVersion = info.touchVersion;
        bondEpoch = info.bondEpoch;
    }

    @Override
    public String toString() {
        return "clingId=" + clingId + ", softwareVersion=" + softwareVersion + ", modelNumber=" + modelNumber
                + ", touchVersion=" + touchVersion + ", bondEpoch=" + bondEpoch;
    }
}
