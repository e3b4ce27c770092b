/*
 * Converts an org.json object tree into plain Java collections: toMap and toList walk objects and
 * arrays, and toValue recurses into each member, so nested values come back as Maps, Lists, null
 * or the leaf values.
 */
package com.valtelin.sdk.parser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把 JSON 对象转换成 Map：嵌套对象转为 Map，数组转为 List，JSON null 转为 null
 */
public final class JsonMapParser {

    private JsonMapParser() {
    }

    public static Map<String, Object> toMap(JSONObject json) {
        // The map keeps the order the JSONObject's key iterator yields, and a null input gives an
        // empty map, not null.
        Map<String, Object> map = new LinkedHashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.opt(key)));
        }
        return map;
    }

    private static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.opt(i)));
        }
        return list;
    }

    private static Object toValue(Object value) {
        // Mapping JSONObject.NULL, the marker of an explicit JSON null, to null keeps that
        // sentinel out of the result.
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }
}
