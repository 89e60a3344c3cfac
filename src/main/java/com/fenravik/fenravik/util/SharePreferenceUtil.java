/*
 * Stores every value as a String in one private preferences file named share_data, and reads it
 * back the same way.
 */
package com.fenravik.fenravik.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取（值按字符串保存）
 */
public class SharePreferenceUtil {

	private static final String FILE_NAME = "share_data";

	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE).edit();
		// A non-null value is stored as its toString() form, so a stored number comes back from
		// get as a String. Passing null for a value removes the key.
		editor.putString(key, object == null ? null : object.toString());
		// 立即写入：退出时直接 System.exit，异步写可能丢
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The default is cast to String, so a default of any other type throws ClassCastException.
		return sp.getString(key, (String) defaultObject);
	}
}
