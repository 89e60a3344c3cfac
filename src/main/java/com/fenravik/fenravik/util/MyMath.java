/*
 * Decimal arithmetic that goes through BigDecimal to avoid binary rounding errors, plus
 * fixed-decimal formatting for display.
 */
package com.fenravik.fenravik.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

/**
 * 精确的小数运算和保留小数
 */
public class MyMath {

	/** 乘 */
	public static double mul(double v1, double v2) {
		// Double.toString gives the shortest decimal form. So 0.1 times 3 works on "0.1" and
		// returns 0.3, not the 0.30000000000000004 that plain double arithmetic gives.
		return new BigDecimal(Double.toString(v1)).multiply(new BigDecimal(Double.toString(v2))).doubleValue();
	}

	/** 除，结果保留 scale 位小数（四舍五入） */
	public static double div(double v1, double v2, int scale) {
		return new BigDecimal(Double.toString(v1))
				.divide(new BigDecimal(Double.toString(v2)), scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** 保留 scale 位小数（四舍五入） */
	public static double round(double v, int scale) {
		// Going through the string form means 2.675 rounds to 2.68, because its exact binary value
		// lies just below 2.675.
		return new BigDecimal(Double.toString(v)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	/** 保留一位小数的文字，如 36.5 */
	public static String keep1point(double v) {
		// Locale.US forces a dot as the decimal separator whatever the device language is.
		return String.format(Locale.US, "%.1f", v);
	}

	/** 保留两位小数的文字，如 3.14 */
	public static String keep2point(double v) {
		return String.format(Locale.US, "%.2f", v);
	}
}
