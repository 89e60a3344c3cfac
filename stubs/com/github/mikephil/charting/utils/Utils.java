// Stand-in for MPAndroidChart's Utils: number formatting for chart labels.
package com.github.mikephil.charting.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

	/**
	 * Rounds number to digitCount decimals; with separateThousands the thousands are grouped with
	 * separateChar, e.g. (12345.6f, 0, true, ',') gives "12,346".
	 */
	public static String formatNumber(float number, int digitCount, boolean separateThousands, char separateChar) {
		StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
		if (digitCount > 0) {
			pattern.append('.');
			for (int i = 0; i < digitCount; i++) {
				pattern.append('0');
			}
		}
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
		symbols.setGroupingSeparator(separateChar);
		return new DecimalFormat(pattern.toString(), symbols).format(number);
	}
}
