/*
 * Static helpers read and write Android SharedPreferences, either the default preferences or a
 * named private file, opened through the application context when the context has one. Each getter
 * returns the caller's default on a null context. Each put goes through saveValue, or saveBundle
 * for Bundles, and on a null context these park the entry in a static pending map keyed by file
 * name instead of dropping it. The next write with a non-null context to the same file name takes
 * the parked entries out and writes them in the same apply, and the new value wins on a shared
 * key. Getters never look at the pending maps, so a parked value stays invisible until such a
 * write happens.
 */
package com.valtelin.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.valtelin.sdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrefUtils {
    public static final String LOG_TAG = "ApplicationPrefUtils";

    // 表示默认SP的文件名（使用 {@link PreferenceManager#getDefaultSharedPreferences(Context)} 获取SP）
    public static final String DEFAULT_FILE_TAG = "DEFAULT_SP_TAG";

    // 还未保存的值
    private static final Map<String, Map<String, Object>> pendingValues = new ConcurrentHashMap<String, Map<String, Object>>();

    // 还未保存的Bundle
    private static final Map<String, Bundle> pendingBundles = new ConcurrentHashMap<String, Bundle>();

    /**
     * Only the default preferences are read here. A value parked in pendingValues under
     * DEFAULT_FILE_TAG is not consulted, so it reads as defValue until a later write flushes it.
     */
    public static boolean getBoolean2(Context context, String key, boolean defValue) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(LOG_TAG, key, defValue);
            return defValue;
        }
        SharedPreferences prefs = getDefaultPrefs(context);
        return prefs.getBoolean(key, defValue);
    }

    private static SharedPreferences getDefaultPrefs(Context context) {
        Context applicationContext = context.getApplicationContext();
        // If getApplicationContext returns null, the passed context itself is used, so the same
        // preferences are reached either way.
        return PreferenceManager.getDefaultSharedPreferences(applicationContext != null ? applicationContext : context);
    }

    private static SharedPreferences getPrefs(Context context, String sharedPrefsTag) {
        Context applicationContext = context.getApplicationContext();
        // MODE_PRIVATE together with the application context gives every caller the same per-app
        // file for a given tag.
        return (applicationContext != null ? applicationContext : context).getSharedPreferences(sharedPrefsTag, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        saveValue(context, null, key, value);
    }

    public static void remove(Context context, String key) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "remove failed!!! the context is null!!");
            LogHelper.w(LOG_TAG, key);
            return;
        }
        // An empty key is ignored without a log, unlike the null-context case above.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences prefs = getDefaultPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        // The contains check skips the apply when the key is absent; the Editor is created either
        // way and left unused.
        if (prefs.contains(key)) {
            edit.remove(key);
            edit.apply();
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        saveValue(context, null, key, value);
    }

    public static void removeFromFile(Context context, String file, String key) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "remove failed!!! the context is null!!");
            LogHelper.w(LOG_TAG, file, key);
            return;
        }
        // An empty file name does not fall back to the default preferences here; the call does
        // nothing.
        if (StringUtils.isEmpty(file) || StringUtils.isEmpty(key)) {
            return;
        }
        SharedPreferences prefs = getPrefs(context, file);
        SharedPreferences.Editor edit = prefs.edit();
        if (prefs.contains(key)) {
            edit.remove(key);
            edit.apply();
        }
    }

    public static boolean getBoolean3(Context context, String file, String key, boolean defaultValue) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "[getBoolean] Null context!! return defaultValue!!");
            LogHelper.w(LOG_TAG, file, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getPrefs(context, file);
        return prefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        saveValue(context, file, key, value);
    }

    public static void putString(Context context, String file, String key, String value) {
        saveValue(context, file, key, value);
    }

    public static String getString2(Context context, String key, String defaultValue) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "[getString] Null context!! return defaultValue!!");
            LogHelper.w(LOG_TAG, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getDefaultPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    public static String getString3(Context context, String file, String key, String defaultValue) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "[getString] Null context!! return defaultValue!!");
            LogHelper.w(LOG_TAG, file, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getPrefs(context, file);
        return prefs.getString(key, defaultValue);
    }

    public static void putLong(Context context, String file, String key, long value) {
        saveValue(context, file, key, value);
    }

    /**
     * Every entry is returned as its string form, or an empty string if null. A null context yields
     * an empty map, not null.
     */
    public static LinkedHashMap<String, String> getAllStrings(Context context, String tag) {
        // The map is created before the null check, so a null context still returns an empty map.
        // Entries keep the iteration order of the map returned by getAll.
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        if (context == null) {
            LogHelper.w(LOG_TAG, "[getAllString] Null context!! return defaultValue!!");
            LogHelper.w(LOG_TAG, tag);
        } else {
            SharedPreferences prefs = getPrefs(context, tag);
            Map<String, ?> all = prefs.getAll();
            for (String key : all.keySet()) {
                Object value = all.get(key);
                result.put(key, value != null ? String.valueOf(value) : "");
            }
        }
        return result;
    }

    public static long getLong2(Context context, String file, String key, long defaultValue) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "[getLong] Null context!! return defaultValue!!");
            LogHelper.w(LOG_TAG, file, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getPrefs(context, file);
        return prefs.getLong(key, defaultValue);
    }

    public static int getInt2(Context context, String key, int defaultValue) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(LOG_TAG, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getDefaultPrefs(context);
        return prefs.getInt(key, defaultValue);
    }

    public static int getInt3(Context context, String file, String key, int defaultValue) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "[getInt] Null context!! return defaultValue!!");
            LogHelper.w(LOG_TAG, file, key, defaultValue);
            return defaultValue;
        }
        SharedPreferences prefs = getPrefs(context, file);
        return prefs.getInt(key, defaultValue);
    }


    public static void putInt(Context context, String key, int value) {
        saveValue(context, null, key, value);
    }

    public static void putInt(Context context, String file, String key, int value) {
        saveValue(context, file, key, value);
    }

    public static void putBundle(Context context, String file, Bundle bundle) {
        // An empty Bundle or an empty file name is dropped here without any log, before
        // saveBundle's own checks run.
        if (bundle != null && bundle.size() > 0 && StringUtils.isNotEmpty(file)) {
            saveBundle(context, file, bundle);
        }
    }

    /**
     * Only the default preferences are cleared. Values parked under DEFAULT_FILE_TAG survive, and
     * the next default-file write puts them back.
     */
    public static void clear(Context context) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "clear failed!!! the context is null!!");
            return;
        }
        SharedPreferences prefs = getDefaultPrefs(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }

    public static void clear(Context context, String file) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "clear failed!!! the context is null!!");
            LogHelper.w(LOG_TAG, file);
            return;
        }
        // An empty file name is ignored rather than treated as the default file.
        if (StringUtils.isEmpty(file)) {
            return;
        }
        SharedPreferences prefs = getPrefs(context, file);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }

    public static boolean contains2(Context context, String file, String key) {
        if (context == null) {
            LogHelper.w(LOG_TAG, "[contains] Null context!! return false!!");
            return false;
        }
        SharedPreferences prefs = getPrefs(context, file);
        return prefs.contains(key);
    }

    /**
     * The checks run in a fixed order: the file name is resolved first so the logs show it, then
     * an empty key or a null value drops the write even with a valid context. Only a null context
     * parks the value for later.
     */
    private static void saveValue(Context context, String saveTag, String key, Object value) {
        String fileName = saveTag;
        if (StringUtils.isEmpty(fileName)) {
            // A null or empty tag selects the default preferences, which putString(context, key,
            // value) and the other two-argument puts rely on.
            fileName = DEFAULT_FILE_TAG;
        }
        if (StringUtils.isEmpty(key)) {
            LogHelper.w(LOG_TAG, "saveValue failed!!! the key is null!!");
            LogHelper.w(LOG_TAG, fileName, key, value);
            return;
        }
        if (value == null) {
            LogHelper.w(LOG_TAG, "saveValue failed!!! the value is null!!");
            LogHelper.w(LOG_TAG, fileName, key, value);
            return;
        }
        if (context == null) {
            LogHelper.w(LOG_TAG, "saveValue failed!!! the context is null!!");
            LogHelper.w(LOG_TAG, fileName, key, value);
            // The lock makes get-or-create of the inner map atomic, so two callers parking for the
            // same new file cannot each create a map and lose one set of entries.
            synchronized (pendingValues) {
                Map<String, Object> pendingValue = pendingValues.get(fileName);
                if (pendingValue == null) {
                    pendingValue = new ConcurrentHashMap<>();
                    pendingValues.put(fileName, pendingValue);
                }
                pendingValue.put(key, value);
            }
            return;
        }
        // DEFAULT_FILE_TAG chooses getDefaultPrefs; any other name opens a private file of that
        // name.
        SharedPreferences prefs = DEFAULT_FILE_TAG.equals(fileName) ? getDefaultPrefs(context) : getPrefs(context, fileName);
        SharedPreferences.Editor edit = prefs.edit();
        Map<String, Object> targets = new HashMap<>();
        targets.put(key, value);
        // 一并写入之前因context为空而未保存的值，新值优先
        Map<String, Object> pendingValue = pendingValues.remove(fileName);
        if (pendingValue != null) {
            // Removing the new key from the parked entries keeps the stale parked value from
            // overwriting the fresh one in putAll below.
            pendingValue.remove(key);
            if (pendingValue.size() > 0) {
                targets.putAll(pendingValue);
            }
        }
        applyValues(edit, targets);
        edit.apply();
    }

    private static void saveBundle(Context context, String saveTag, Bundle bundle) {
        if (StringUtils.isEmpty(saveTag)) {
            LogHelper.w(LOG_TAG, "saveValue failed!!! the fileName is null!!");
            LogHelper.w(LOG_TAG, saveTag, bundle);
            return;
        }
        if (bundle == null || bundle.size() == 0) {
            LogHelper.w(LOG_TAG, "saveValue failed!!! bundle is empty!!");
            LogHelper.w(LOG_TAG, saveTag, bundle);
            return;
        }
        // A null context parks a copy of the Bundle's entries, so later changes to the caller's
        // Bundle do not alter what is parked.
        if (context == null) {
            LogHelper.w(LOG_TAG, "saveValue failed!!! the context is null!!");
            LogHelper.w(LOG_TAG, saveTag, bundle);
            synchronized (pendingBundles) {
                Bundle pendingBundle = pendingBundles.get(saveTag);
                if (pendingBundle != null) {
                    // A second park for the same tag merges into the first, and keys from the
                    // newer Bundle overwrite the older ones.
                    pendingBundle.putAll(bundle);
                } else {
                    Bundle newBundle = new Bundle();
                    newBundle.putAll(bundle);
                    pendingBundles.put(saveTag, newBundle);
                }
            }
            return;
        }
        SharedPreferences prefs = StringUtils.isEmpty(saveTag) ? getDefaultPrefs(context) : getPrefs(context, saveTag);
        SharedPreferences.Editor edit = prefs.edit();
        Bundle pendingBundle = null;
        synchronized (pendingBundles) {
            // The parked Bundle is removed under the same lock used for parking, so it is flushed
            // at most once.
            pendingBundle = pendingBundles.remove(saveTag);
        }
        // 一并写入之前因context为空而未保存的值，新值优先
        if (pendingBundle != null) {
            // Keys in the new Bundle are dropped from the parked one so the new values win; the
            // leftovers are then added into the caller's own Bundle object.
            for (String key : bundle.keySet()) {
                pendingBundle.remove(key);
            }
            if (pendingBundle.size() > 0) {
                bundle.putAll(pendingBundle);
            }
        }
        applyBundle(edit, bundle);
        edit.apply();
    }

    /**
     * The order of the writes does not matter, since all of them land in one Editor and go out in
     * the single apply the caller makes.
     */
    private static void applyValues(final SharedPreferences.Editor mEditor, Map<String, Object> targets) {
        for (String key : targets.keySet()) {
            Object value = targets.get(key);
            applyValue(mEditor, key, value);
        }
    }

    private static void applyBundle(final SharedPreferences.Editor mEditor, Bundle targets) {
        for (String key : targets.keySet()) {
            Object obj = targets.get(key);
            applyValue(mEditor, key, obj);
        }
    }

    /**
     * Only String, Integer, Boolean, Long and Float are written. Any other type, such as a Double
     * or an array arriving in a Bundle, is skipped with no write and no log. Float can only arrive
     * from a Bundle, since no put method here takes a float.
     */
    private static void applyValue(final SharedPreferences.Editor mEditor, String key, Object value) {
        if (value instanceof String) {
            mEditor.putString(key, value.toString());
        } else if (value instanceof Integer) {
            mEditor.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Boolean) {
            mEditor.putBoolean(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Long) {
            mEditor.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Float) {
            mEditor.putFloat(key, ((Float) value).floatValue());
        }
    }

    // Overloads under the plain names; callers use both these and the numbered forms.
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getBoolean2(context, key, defValue);
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        return getBoolean3(context, file, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getString2(context, key, defaultValue);
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return getString3(context, file, key, defaultValue);
    }

    public static long getLong(Context context, String file, String key, long defaultValue) {
        return getLong2(context, file, key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getInt2(context, key, defaultValue);
    }

    public static int getInt(Context context, String file, String key, int defaultValue) {
        return getInt3(context, file, key, defaultValue);
    }

    public static boolean contains(Context context, String file, String key) {
        return contains2(context, file, key);
    }
}
