/*
 * Converts between millisecond times and date strings with SimpleDateFormat. Each call builds a
 * new formatter, which uses the default locale and time zone.
 */
package com.fenravik.fenravik.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式转换
 */
public class DateUtil {

	/** 毫秒时间按格式转成字符串 */
	public static String getStringByFormat(long milliseconds, String format) {
		return new SimpleDateFormat(format).format(new Date(milliseconds));
	}

	/** 按格式解析的日期字符串转成毫秒，解析失败返回 0 */
	public static long getMis(String date, String format) {
		try {
			// A failed parse returns 0, which is also the epoch, so callers cannot tell the two
			// apart.
			return new SimpleDateFormat(format).parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** 日期字符串从一种格式转成另一种，解析失败原样返回 */
	public static String timeTo(String date, String fromFormat, String toFormat) {
		try {
			Date d = new SimpleDateFormat(fromFormat).parse(date);
			return new SimpleDateFormat(toFormat).format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			// Returning the input unchanged lets a display show the raw text instead of nothing.
			return date;
		}
	}

	/** 两个时间相差的天数（按日历日算，milliseconds1 - milliseconds2） */
	public static int getOffectDay(long milliseconds1, long milliseconds2) {
		// Both times are first cut to local midnight. So 23:00 on the 1st against 01:00 on the 2nd
		// gives -1, even though only two hours lie between them.
		long d1 = TimeUtil.getDayStart(milliseconds1);
		long d2 = TimeUtil.getDayStart(milliseconds2);
		// 两个零点之差按天四舍五入，夏令时前后差一小时也算整天
		return (int) Math.round((d1 - d2) / (24 * 60 * 60 * 1000.0));
	}
}
