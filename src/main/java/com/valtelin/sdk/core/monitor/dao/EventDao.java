/*
 * Singleton key-value store for event bookkeeping. It implements PreferenceStore by passing every
 * read and write to PrefUtils under the single storage name EVENT_RECORD_STORAGE. On top of the
 * generic accessors, it records which events have been reported by storing the string "1" under
 * the event name, and it keeps one through-time value. Callers reach it through getInstance, and
 * it holds no state of its own beyond the storage names.
 */
package com.valtelin.sdk.core.monitor.dao;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.config3.PreferenceStore;
import com.valtelin.sdk.util.PrefUtils;

public class EventDao implements PreferenceStore {

    private static final String EVENT_RECORD_STORAGE = "EVENT_RECORD_STORAGE";
    private static final String PREF_LAST_THROUGH_TIME = "PREF_LAST_THROUGH_TIME";

    public static final String TAG = "EventDao";
    /**
     * Double-checked locking in getInstance relies on volatile so that another thread never sees a
     * half-built instance.
     */
    public static volatile EventDao instance = null;

    private EventDao() {

    }

    public static EventDao getInstance() {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    @Override
    public boolean getBool(Context context, String key, boolean defBool) {
        return PrefUtils.getBoolean(context, EVENT_RECORD_STORAGE, key, defBool);
    }

    @Override
    public int getInt(Context context, String key, int defInt) {
        return PrefUtils.getInt(context, EVENT_RECORD_STORAGE, key, defInt);
    }

    @Override
    public long getLong(Context context, String key, long defLong) {
        return PrefUtils.getLong(context, EVENT_RECORD_STORAGE, key, defLong);
    }

    @Override
    public String getString(Context context, String key, String defString) {
        return PrefUtils.getString(context, EVENT_RECORD_STORAGE, key, defString);
    }

    /**
     * A missing value reads as 0, and a stored negative value is also returned as 0, so callers
     * always get a non-negative time; for example, a stored -5 returns 0.
     */
    public long getThroughTimeInPeroid(Context context) {
        long result = getLong(context, PREF_LAST_THROUGH_TIME, 0L);

        return result >= 0 ? result : 0;
    }

    /**
     * Any non-empty stored string counts as reported, not only the "1" written by recordEvent. A
     * missing key yields "" and so returns false.
     */
    public boolean hasReportedEvent(Context context, String event) {
        String storageReason = getString(context, event, "");
        return !TextUtils.isEmpty(storageReason);
    }

    public void recordEvent(Context context, String event) {
        setString(context, event, "1");
    }

    public void saveThroughTimeInPeriod(Context context, long throughTime) {
        setLong(context, PREF_LAST_THROUGH_TIME, throughTime);
    }

    @Override
    public void setBool(Context context, String key, boolean val) {
        PrefUtils.putBoolean(context, EVENT_RECORD_STORAGE, key, val);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        PrefUtils.putBundle(context, EVENT_RECORD_STORAGE, bundle);
    }

    @Override
    public void setInt(Context context, String key, int val) {
        PrefUtils.putInt(context, EVENT_RECORD_STORAGE, key, val);
    }

    @Override
    public void setLong(Context context, String key, long time) {
        PrefUtils.putLong(context, EVENT_RECORD_STORAGE, key, time);
    }

    @Override
    public void setString(Context context, String key, String val) {
        PrefUtils.putString(context, EVENT_RECORD_STORAGE, key, val);
    }

}
