/*
 * Saves, reads and removes one string under a fixed key of a private preferences file, opened
 * through the application context so every caller reaches the same file.
 */
package com.valtelin.sdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps one cached text (the serialized auth info) in the app's private preferences.
 */
public class PersistentStore {

    private static final String FILE_NAME = "LAASGLOBAL_AUTH_INFO_STORAGE";
    private static final String KEY_AUTH_INFO = "PREF_AUTH_INFO";

    private SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public void save(Context context, String value) {
        // apply() commits to memory at once and writes to disk in the background, so a load right
        // after sees the new value.
        getPrefs(context).edit().putString(KEY_AUTH_INFO, value).apply();
    }

    /** The cached text, or null when nothing is cached. */
    public String load(Context context) {
        return getPrefs(context).getString(KEY_AUTH_INFO, null);
    }

    public void clear(Context context) {
        getPrefs(context).edit().remove(KEY_AUTH_INFO).apply();
    }
}
