/*
 * Shared range constants, each a two-element array holding a lower and an upper bound, for skin
 * temperature and heart-rate zones.
 */
package com.fenravik.fenravik.functionModule.Cling;

public class ClingConstants {

    public static final float[] SKIN_TEMP_STANDARD_START = {30.0f, 35.0f};

    /**
     * The heart-rate zones follow on without gaps: each lower bound is one above the previous
     * zone's upper bound.
     */
    public static final int[] HEART_RATE_WARM_UP = {90, 110};
    public static final int[] HEART_RATE_BURNING = {111, 135};
    public static final int[] HEART_RATE_HEART_LUNG = {136, 155};
    public static final int[] HEART_RATE_MUSCLE = {156, 190};

}
