/*
 * Turns JSON text into a single object or a typed list through one shared Gson instance. A
 * JsonParseException is printed and turned into null, so every caller has to null-check the
 * result.
 */
package com.fenravik.fenravik.https;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * json 解析：接口 data 转成对象或对象列表，json 为空或格式不对时返回 null
 */
public class GsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T getBean(String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getList(String json, Class<T> cls) {
		try {
			// Generic types are erased, so TypeToken.getParameterized builds the List-of-cls type
			// at runtime. The unchecked cast only restates that type.
			return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		}
	}
}
