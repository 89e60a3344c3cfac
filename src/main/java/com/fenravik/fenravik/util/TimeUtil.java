/*
 * Day and month boundaries for a millisecond time, worked out with Calendar in the default time
 * zone.
 */
package com.fenravik.fenravik.util;

import java.util.Calendar;

/**
 * 以毫秒表示的本地日期计算
 */
public class TimeUtil {

	/** 当天 00:00:00.000 */
	public static long getDayStart(long milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		// Only the time fields are reset, so the date stays the same in local time.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** 当天 23:59:59.999 */
	public static long getDayEnd(long milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTimeInMillis();
	}

	/** 所在月份的天数 */
	public static int getMonthLastDay(long milliseconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(milliseconds);
		// getActualMaximum respects the actual month and year: February of a leap year gives 29,
		// other Februaries 28.
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** 是否是今天 */
	public static boolean isToday(long milliseconds) {
		// Two times count as the same day when their local midnights match, so 00:00 and 23:59 of
		// one date are both today.
		return getDayStart(milliseconds) == getDayStart(System.currentTimeMillis());
	}
}
