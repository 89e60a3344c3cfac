/*
 * Reports whether a non-null string contains at least one character from U+4E00 to U+9FA5.
 */
package com.fenravik.fenravik.util;

import java.util.regex.Pattern;

public class StringUtils {

	/** 是否含有汉字 */
	public static boolean isContainChinese(String str) {
		return str != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}
}
