/*
 * Every method takes a Context, so an implementation needs no context of its own, and callers must
 * supply one on each read and write.
 */
package com.valtelin.sdk.prefs;

import android.content.Context;
import android.os.Bundle;

/**
 * A named key-value preference store: typed reads with a default, typed writes, and a bulk write
 * of a Bundle's entries.
 */
public interface KeyValueStore {
    boolean getBool(Context context, String key, boolean defaultValue);

    int getInt(Context context, String key, int defaultValue);

    long getLong(Context context, String key, long defaultValue);

    String getString(Context context, String key, String defaultValue);

    void setBool(Context context, String key, boolean value);

    void setInt(Context context, String key, int value);

    void setLong(Context context, String key, long value);

    void setString(Context context, String key, String value);

    /**
     * setBundle writes all of the Bundle's entries in one call instead of one typed setter per
     * key.
     */
    void setBundle(Context context, Bundle bundle);
}
