/*
 * Wraps an Android Bundle behind typed getters and putters. The getters return a default for empty
 * keys or absent entries. The one-argument getters use false, -1 or "" as that default. The
 * Parcelable and Serializable setters ignore empty keys and null values, while the int, boolean
 * and string putters write whatever they receive.
 */
package com.valtelin.sdk.core.model;

import android.os.Bundle;
import android.os.Parcelable;

import com.valtelin.sdk.util.StringUtils;

import java.io.Serializable;

/**
 *
* @ClassName: DataBundle
* @Description: 传递数据类
 */
public class DataBundle implements Serializable {

    private static final long serialVersionUID = 328173821738921798L;

    private final Bundle data;

    public DataBundle() {
        data = new Bundle();
    }

    /**
     * Copies the entries into a new Bundle, so keys later added to or removed from values do not
     * appear here. A null or empty argument gives an empty DataBundle.
     */
    public DataBundle(Bundle values) {
        data = new Bundle();
        if (values != null && values.size() > 0){
            data.putAll(values);
        }
    }

    /**
     * size is only an initial capacity; the bundle still starts empty.
     */
    public DataBundle(int size) {
        data = new Bundle(size);
    }

    public void clear() {
        data.clear();
    }

    public boolean getBoolData(String key) {
        return getBoolData(key, false);
    }

    /**
     * Returns the internal Bundle itself, so changes made through it change this DataBundle.
     */
    public Bundle getData() {
        return data;
    }

    public int getIntData(String key) {
        return getIntData(key, -1);
    }

    public Parcelable getParcelableData(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        if (!data.containsKey(key)) {
            return null;
        }

        return data.getParcelable(key);
    }

    public Serializable getSerializableData(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }

        if (!data.containsKey(key)) {
            return null;
        }

        return data.getSerializable(key);
    }

    public String getStringData(String key) {
        return getStringData(key, "");
    }

    public void putBoolData(String key, boolean value) {
        data.putBoolean(key, value);
    }
    
    /**
     * Merges the given entries and replaces values under keys already present; a null or empty
     * bundle changes nothing.
     */
    public void putBundle(Bundle bundle) {
        if (bundle == null || bundle.size() == 0) {
            return;
        }
        data.putAll(bundle);
    }

    public void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    public void putStringData(String key, String value) {
        data.putString(key, value);
    }

    public void setParcelableData(String key, Parcelable parcelable) {
        if (StringUtils.isEmpty(key) || parcelable == null) {
            return;
        }

        data.putParcelable(key, parcelable);
    }

    public void setSerializableData(String key, Serializable serializable) {
        if (StringUtils.isEmpty(key) || serializable == null) {
            return;
        }

        data.putSerializable(key, serializable);
    }

    public int size() {
        return data.size();
    }

    @Override
    public String toString() {
        return data.toString();
    }

    
    public boolean getBoolData(String key, boolean defalutValue) {
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }

        // A key that is present but holds a non-boolean value still yields defalutValue, because
        // Bundle.getBoolean falls back to the default on a type mismatch.
        if (!data.containsKey(key)) {
            return defalutValue;
        }

        return data.getBoolean(key, defalutValue);
    }
    
    public int getIntData(String key, int defalutValue) {
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }

        if (!data.containsKey(key)) {
            return defalutValue;
        }

        // As with booleans, a value of another type stored under the key returns defalutValue
        // rather than failing.
        return data.getInt(key, defalutValue);
    }

    public String getStringData(String key, String defalutValue) {
        if (StringUtils.isEmpty(key)) {
            return defalutValue;
        }

        if (!data.containsKey(key)) {
            return defalutValue;
        }

        // Unlike the int and boolean getters, any stored type is accepted and turned into text
        // with toString, so an int 5 comes back as "5". A key mapped to null gives defalutValue.
        String re = data.get(key) != null ?
                data.get(key).toString() : defalutValue;

        return re;
    }
}
