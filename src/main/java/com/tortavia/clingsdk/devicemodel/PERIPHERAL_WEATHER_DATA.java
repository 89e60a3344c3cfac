package com.tortavia.clingsdk.devicemodel;

/**
 * One forecast slot for the band. The SDK only passes these through to the band in list order.
 */
public class PERIPHERAL_WEATHER_DATA {
}
