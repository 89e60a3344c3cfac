package com.tortavia.clingsdk.devicemodel;

import java.util.Locale;

/**
 * An alarm (isOclockAlarm false) or an on-the-hour chime (true). weekday is a day bit mask, 0 for
 * none. Reminders repeat daily unless told otherwise, as the reminder table's default says.
 */
public class PERIPHERAL_USER_REMINDER_CONTEXT {
    public int hour;
    public int minute;
    public String name;
    public boolean isOclockAlarm;
    public int weekday;
    public boolean bRepeatDaily = true;

    @Override
    public String toString() {
        return String.format(Locale.US, "%02d:%02d %s, oclock=%b, repeat=%b, weekday=0x%x", hour, minute, name,
                isOclockAlarm, bRepeatDaily, weekday);
    }
}
