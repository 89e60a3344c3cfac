package com.tortavia.clingsdk.session;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time helpers. Timestamps are epoch seconds unless the name says millis; days and months are
 * taken in the phone's time zone.
 */
public class TimeUtils {

    public static long currentMillis() {
        return System.currentTimeMillis();
    }

    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Local midnight of the day holding the timestamp.
     */
    public static long dayStartSeconds(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp * 1000);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    public static long todayStartSeconds() {
        return dayStartSeconds(currentSeconds());
    }

    public static long getMonthBegin() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(todayStartSeconds() * 1000);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * True when then lies on an earlier day than now.
     */
    public static boolean isOutdated(long then, long now) {
        return dayStartSeconds(then) < dayStartSeconds(now);
    }

    /**
     * The daylight-saving shift in effect now, in seconds (0 outside summer time).
     */
    public static int getDstOffset() {
        TimeZone zone = TimeZone.getDefault();
        return zone.inDaylightTime(new Date()) ? zone.getDSTSavings() / 1000 : 0;
    }

    // "yyyy-MM-dd HH:mm:ss"
    public static String formatTime(long timestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp * 1000));
    }

    // e.g. formatDate(ts, "-") gives "2016-05-03"
    public static String formatDate(long timestamp, String separator) {
        return new SimpleDateFormat("yyyy'" + separator + "'MM'" + separator + "'dd", Locale.US)
                .format(new Date(timestamp * 1000));
    }
}
