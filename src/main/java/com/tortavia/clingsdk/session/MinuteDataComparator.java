/*
 * Orders MinuteData ascending by minuteTimeStamp for raw Comparator use; each argument is cast, so
 * other types throw ClassCastException.
 */
package com.tortavia.clingsdk.session;

import com.tortavia.clingsdk.model.MinuteData;

import java.util.Comparator;

public class MinuteDataComparator implements Comparator {

    public int compareTimestamps(MinuteData minute1, MinuteData minute2) {
        return minute1.minuteTimeStamp > minute2.minuteTimeStamp ? 1 : (minute1.minuteTimeStamp < minute2.minuteTimeStamp ? -1 : 0);
    }

    public int compare(Object lhs, Object rhs){
        return compareTimestamps((MinuteData)lhs, (MinuteData)rhs);
    }

}
