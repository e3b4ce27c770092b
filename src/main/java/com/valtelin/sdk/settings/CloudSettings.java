/*
 * Implements the KeyValueStore getters and setters by delegating each one to PrefsHelper with a
 * single fixed file name, so every key read or written here shares one preferences store. Getters
 * pass the caller's default through to PrefsHelper. setBundle writes a whole Bundle in one call
 * rather than a single key.
 */
package com.valtelin.sdk.settings;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.json.PrefsHelper;
import com.valtelin.sdk.prefs.KeyValueStore;

public final class CloudSettings implements KeyValueStore, CloudSettingKeys {
    /**
     * Every method passes this name, so reads and writes address the same store.
     */
    private String fileName = "LAASGLOBAL_CLOUD_SETTINGS_SP_FILE";

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PrefsHelper.get(context, fileName, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PrefsHelper.get(context, fileName, key, defaultValue);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PrefsHelper.get(context, fileName, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PrefsHelper.get(context, fileName, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PrefsHelper.put(context, fileName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        PrefsHelper.put(context, fileName, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefsHelper.put(context, fileName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PrefsHelper.put(context, fileName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PrefsHelper.put(context, fileName, key, value);
    }
}
