/*
 * Reads and writes cloud-control settings by passing each typed getter and setter straight to
 * PrefUtils, adding the file name held in settingsFileName. The caller's Context, key and default
 * or value go through unchanged, so every key lands in one store. Keys come from the inherited
 * CloudSettingKeys constants.
 */
package com.valtelin.sdk.settings2;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.config3.PreferenceStore;
import com.valtelin.sdk.util.PrefUtils;

/**
 * 云控开关实现类
 */
public final class CloudSettings implements PreferenceStore, CloudSettingKeys {

    /**
     * Not static or final, so each CloudSettings object holds its own copy; nothing here reassigns
     * it, which keeps every instance on the same file.
     */
    private String settingsFileName = "LAASGLOBAL_CLOUD_SETTINGS_SP_FILE";

    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PrefUtils.getBoolean3(context, settingsFileName, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PrefUtils.getInt3(context, settingsFileName, key, defaultValue);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PrefUtils.getLong2(context, settingsFileName, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PrefUtils.getString3(context, settingsFileName, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PrefUtils.putBoolean(context, settingsFileName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Writes a whole Bundle into the same file in one call, unlike the per-key setters.
        PrefUtils.putBundle(context, settingsFileName, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefUtils.putInt(context, settingsFileName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PrefUtils.putLong(context, settingsFileName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PrefUtils.putString(context, settingsFileName, key, value);
    }
}
