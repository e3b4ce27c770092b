/*
 * Contract for reading and writing typed key-value settings, each call given the Context to work
 * against. Every getter takes a default for the caller's fallback, and setBundle stores a whole
 * Bundle in one call.
 */
package com.valtelin.sdk.config3;

import android.content.Context;
import android.os.Bundle;

/**
 * SharedPreferences 读取和写入 约定接口
 */
public interface PreferenceStore {

    void setBool(Context context, String key, boolean confirmed);

    boolean getBool(Context context, String key, boolean defaultValue);

    void setInt(Context context, String key, int value);

    int getInt(Context context, String key, int defaultValue);

    void setLong(Context context, String key, long time);

    long getLong(Context context, String key, long defaultValue);

    String getString(Context context, String key, String defaultValue);

    void setString(Context context, String key, String content);

    /**
     * Unlike the other setters it takes no key, so the keys written come from the Bundle itself.
     */
    void setBundle(Context context, Bundle bundle);
}
