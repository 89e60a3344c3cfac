/*
 * Stand-in for com.lidroid.xutils.util.JsonUtil (the JSON helper shipped beside xUtils 2): objects
 * to JSON text and back, with gson. BMApplication keeps UserData and the band info this way.
 */
package com.lidroid.xutils.util;

import com.google.gson.Gson;

public class JsonUtil {

	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}
