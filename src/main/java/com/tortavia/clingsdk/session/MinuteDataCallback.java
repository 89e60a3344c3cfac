/*
 * Contract for a walk over minute records: it tests and classifies MinuteData and receives
 * timestamped index ranges with a state.
 */
package com.tortavia.clingsdk.session;

import com.tortavia.clingsdk.model.MinuteData;

interface MinuteDataCallback {
    void onMinuteRange(long begTs, long endTs, int minuteIndex, int minuteCount, int beginIndex, int state);

    boolean isValidMinute(MinuteData minuteData);

    int getMinuteState(MinuteData minuteData);
}
