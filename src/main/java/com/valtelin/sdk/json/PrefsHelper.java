package com.valtelin.sdk.json;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.util.PrefUtils;

import java.util.Map;

/**
 * Reads and writes values in a named SharedPreferences file (through PrefUtils): typed get with a
 * default, typed put, a Bundle's entries at once, removal and the whole file's content.
 */
public final class PrefsHelper {

    private PrefsHelper() {
    }

    public static boolean get(Context context, String file, String key, boolean defaultValue) {
        return PrefUtils.getBoolean3(context, file, key, defaultValue);
    }

    public static int get(Context context, String file, String key, int defaultValue) {
        return PrefUtils.getInt3(context, file, key, defaultValue);
    }

    public static long get(Context context, String file, String key, long defaultValue) {
        return PrefUtils.getLong2(context, file, key, defaultValue);
    }

    public static String get(Context context, String file, String key, String defaultValue) {
        return PrefUtils.getString3(context, file, key, defaultValue);
    }

    public static boolean getBool(Context context, String file, String key, boolean defaultValue) {
        return get(context, file, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return get(context, file, key, defaultValue);
    }

    public static int getInt(Context context, String file, String key, int defaultValue) {
        return get(context, file, key, defaultValue);
    }

    public static long getLong(Context context, String file, String key, long defaultValue) {
        return get(context, file, key, defaultValue);
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return get(context, file, key, defaultValue);
    }

    public static void put(Context context, String file, String key, boolean value) {
        PrefUtils.putBoolean(context, file, key, value);
    }

    public static void put(Context context, String file, String key, int value) {
        PrefUtils.putInt(context, file, key, value);
    }

    public static void put(Context context, String file, String key, long value) {
        PrefUtils.putLong(context, file, key, value);
    }

    public static void put(Context context, String file, String key, String value) {
        PrefUtils.putString(context, file, key, value);
    }

    /** Writes every entry of the bundle. */
    public static void put(Context context, String file, Bundle bundle) {
        PrefUtils.putBundle(context, file, bundle);
    }

    public static void putBool(Context context, String file, String key, boolean value) {
        put(context, file, key, value);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        put(context, file, key, value);
    }

    public static void putInt(Context context, String file, String key, int value) {
        put(context, file, key, value);
    }

    public static void putLong(Context context, String file, String key, long value) {
        put(context, file, key, value);
    }

    public static void putString(Context context, String file, String key, String value) {
        put(context, file, key, value);
    }

    public static void putBundle(Context context, String file, Bundle bundle) {
        put(context, file, bundle);
    }

    public static void setBool(Context context, String file, String key, boolean value) {
        put(context, file, key, value);
    }

    public static void setInt(Context context, String file, String key, int value) {
        put(context, file, key, value);
    }

    public static void setLong(Context context, String file, String key, long value) {
        put(context, file, key, value);
    }

    public static void setString(Context context, String file, String key, String value) {
        put(context, file, key, value);
    }

    public static void setBundle(Context context, String file, Bundle bundle) {
        put(context, file, bundle);
    }

    /** Removes one key from the file. */
    public static void removeFromFile(Context context, String file, String key) {
        PrefUtils.removeFromFile(context, file, key);
    }

    public static void removeKey(Context context, String file, String key) {
        removeFromFile(context, file, key);
    }

    public static void clear(Context context, String file, String key) {
        removeFromFile(context, file, key);
    }

    /** Empties the whole file. */
    public static void clearAll(Context context, String file) {
        PrefUtils.clear(context, file);
    }

    /** Every key and value in the file; null without a context. */
    public static Map<String, ?> getAll(Context context, String file) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
    }
}
