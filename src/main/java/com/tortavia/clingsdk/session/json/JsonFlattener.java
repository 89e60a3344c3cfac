package com.tortavia.clingsdk.session.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Copies a JSON object into plain Java values: objects become HashMaps, arrays ArrayLists, JSON
 * null becomes null; numbers and strings keep the types org.json gives them (Integer, Long,
 * Double, String), and booleans stay Boolean.
 */
public class JsonFlattener {

    /**
     * Puts the object's entries into target. With keys given only those top-level keys are
     * copied; null copies all.
     */
    public static void flatten(JSONObject source, Map<String, Object> target, String[] keys) throws JSONException {
        List<String> wanted = keys != null ? Arrays.asList(keys) : null;
        Iterator<String> it = source.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (wanted == null || wanted.contains(key)) {
                target.put(key, toJava(source.get(key)));
            }
        }
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<String, Object>();
            flatten((JSONObject) value, map, null);
            return map;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toJava(array.get(i)));
            }
            return list;
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
