/*
 * A HashMap from string keys to objects whose getters return null, "" or a given default for empty
 * keys and absent entries. String getters convert any stored value with toString, so an Integer 7
 * reads as "7", while a key mapped to null reads as "" or the default.
 */
package com.valtelin.sdk.core.model;

import com.valtelin.sdk.util.StringUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 *
* @ClassName: DataMap
* @Description: 传递数据类
 */
public class DataMap extends HashMap<String,Object> implements Serializable{

    private static final long serialVersionUID = 98899832910832190L;

    public DataMap() {
        super();
    }

    public DataMap(int size) {
        super(size);
    }

    public Object getObjectData(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        if (!containsKey(key)) {
            return null;
        }

        return get(key);
    }

    public String getStringData(String key) {
        if (StringUtils.isEmpty(key)) {
            return "";
        }

        if (!containsKey(key)) {
            return "";
        }

        String re = get(key) != null ?
                get(key).toString() : "";

        return re;
    }

    public void putData(String key, String value) {
        super.put(key, value);
    }

    /**
     * A null or empty map is ignored. Otherwise its entries are merged in, replacing values under
     * equal keys.
     */
    public void putMap(HashMap<String, Object> map) {
        if (map == null || map.size() == 0) {
            return;
        }
        super.putAll(map);
    }

    /**
     * Works like the one-argument getStringData, but returns the caller's defalutValue wherever
     * that method returns "".
     */
    public String getStringData(String key, String defalutValue) {
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }

        if (!containsKey(key)) {
            return defalutValue;
        }

        String re = get(key) != null ?
                get(key).toString() : defalutValue;

        return re;
    }
}
