/*
 * Maps five chart kinds to the fixed integer codes 0 to 4 and back: value() gives a constant's
 * code and valueOf(int) turns a stored code into its constant.
 */
package com.fenravik.fenravik.base;

public enum ChartType {
    STEP(0), SLEEP(1), HEAT(2), HEART_RATE(3), TEMPERATURE(4);

    private int value = 0;

    private ChartType(int value) {
        this.value = value;
    }

    /**
     * Returns null for any code outside 0 to 4, so valueOf(5) gives null and callers must check
     * before using the result.
     */
    public static ChartType valueOf(int value) {
        switch (value) {
            case 0:
                return STEP;
            case 1:
                return SLEEP;
            case 2:
                return HEAT;
            case 3:
                return HEART_RATE;
            case 4:
                return TEMPERATURE;
            default:
                return null;
        }
    }

    public int value() {
        return this.value;
    }
}
