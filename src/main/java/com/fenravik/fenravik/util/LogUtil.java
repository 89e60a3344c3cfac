/*
 * Thin wrappers over android.util.Log that print only while the shared isDebug flag is true.
 */
package com.fenravik.fenravik.util;

import android.util.Log;

/**
 * 日志，isDebug 为 false 时不输出
 */
public class LogUtil {

	/**
	 * Public and mutable, and true by default, so logging stays on unless some code sets it to
	 * false.
	 */
	public static boolean isDebug = true;

	public static void d(String tag, String msg) {
		if (isDebug)
			Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isDebug)
			Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (isDebug)
			Log.e(tag, msg);
	}
}
