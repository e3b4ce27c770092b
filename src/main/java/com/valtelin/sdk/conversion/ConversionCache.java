/*
 * Writes the latest conversion map into one preferences file through a lazily created,
 * process-wide singleton. Each save turns the whole map into a JSON object string and stores it
 * under a single key, so a later save replaces the earlier one rather than merging into it.
 */
package com.valtelin.sdk.conversion;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the last attribution conversion data the ad platforms reported, as JSON in preferences.
 */
public final class ConversionCache {

    private static final String SP_NAME = "laas_conversion_cache";
    private static final String KEY_DATA = "conversion_data";

    /**
     * volatile lets the double-checked lock in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile ConversionCache instance;

    private ConversionCache() {
    }

    public static ConversionCache getInstance() {
        if (instance == null) {
            synchronized (ConversionCache.class) {
                if (instance == null) {
                    instance = new ConversionCache();
                }
            }
        }
        return instance;
    }

    /** Stores [data]; null data or context leaves the cache as it is. */
    public void save(Context context, Map<String, String> data) {
        if (context == null || data == null) {
            return;
        }
        // The application context is used, so the same preferences file is reached whichever
        // Activity or Service calls.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        // apply writes to disk in the background, while reads through the same SharedPreferences
        // see the new value at once. Example: saving {a=1} and then {b=2} leaves only {"b":"2"}
        // stored.
        sp.edit().putString(KEY_DATA, new JSONObject(data).toString()).apply();
    }
}
