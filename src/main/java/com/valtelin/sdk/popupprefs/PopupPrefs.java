/*
 * Keeps popup frequency data in one named preferences file through PrefsHelper. The data covers
 * the last popup time, both global and per strategy, the hide-day counts, both global and per
 * strategy, and a show count. The typed KeyValueStore getters and setters all pass straight to
 * PrefsHelper with the file name fixed at construction. The domain methods build keys on top of
 * them: a per-strategy key is a fixed prefix plus the strategy id. Numeric values read back as 0
 * when never written, and key flags read back as false.
 */
package com.valtelin.sdk.popupprefs;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.prefs.KeyValueStore;
import com.valtelin.sdk.json.PrefsHelper;

public final class PopupPrefs implements KeyValueStore {
    /**
     * Each instance reads and writes only the file named here. The log tag is fixed whatever file
     * is used.
     */
    public PopupPrefs(String fileName) {
        prefsFileName = fileName;
        logTag = "PopupSPUtils";
    }

    private final String prefsFileName;

    private final String logTag;

    // 全窗口最后一次弹屏时间戳
    private static final String PREF_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME";

    // 单独策略最后一次弹屏时间戳
    private static final String PREF_PREFIX_LAST_POPUP_TIME = "PREF_LAST_POPUP_TIME_";

    // 全窗口隐藏天数
    private static final String PREF_HIDE_DAYS = "PREF_HIDE_DAYS";

    // 单独策略隐藏天数
    private static final String PREF_PREFIX_HIDE_DAYS = "PREF_HIDE_DAYS_";

    // 当天窗口已弹出次数
    private static final String PREF_WINDOW_SHOW_NUM_IN_DAY = "PREF_WINDOW_SHOW_NUM_IN_DAY";

    // 保存全窗口最后一次的弹屏时间
    public final void savePopupTime(Context context, long currentTimeMillis) {
        setLong(context, PREF_LAST_POPUP_TIME, currentTimeMillis);
    }

    /**
     * @return 全窗口最后一次弹屏时间
     */
    public final long getLastPopupTime(Context context) {
        // 0L comes back when no popup time has been saved.
        return getLong(context, PREF_LAST_POPUP_TIME, 0L);
    }

    /**
     * @param from    策略标识
     * @return 策略最后一次弹屏时间
     */
    public final long getStrategyLastPopupTime(Context context, String from) {
        String key = PREF_PREFIX_LAST_POPUP_TIME + from;
        return getLong(context, key, 0L);
    }

    // 设置全窗口隐藏天数
    public final void setHideDays(Context context, int days) {
        LogHelper.d(logTag, "setHideDays days=" + days);
        setInt(context, PREF_HIDE_DAYS, days);
    }

    /**
     * The count is stored as given. This class keeps no day stamp next to it, and nothing here
     * resets it each day.
     */
    public final void setWindowShowNumInDay(Context context, int num) {
        setInt(context, PREF_WINDOW_SHOW_NUM_IN_DAY, num);
    }

    /**
     * 获取全窗口隐藏天数
     */
    public final int getHideDays(Context context) {
        // 0 comes back when no hide-day count has been saved.
        return getInt(context, PREF_HIDE_DAYS, 0);
    }

    /**
     * 获取策略隐藏天数
     */
    public final int getStrategyHideDays(Context context, String from) {
        String key = PREF_PREFIX_HIDE_DAYS + from;
        return getInt(context, key, 0);
    }

    /**
     * 保存策略隐藏天数到SP
     */

    public final void setStrategyHideDays(Context context, String from, int hideDays) {
        // The value is logged before it is written, so the log line appears even if the write does
        // nothing.
        LogHelper.d(logTag, "setStrategyHideDays strategyId=" + from + " days=" + hideDays);
        String key = PREF_PREFIX_HIDE_DAYS + from;
        setInt(context, key, hideDays);
    }

    public final int getWindowShowNumInDay(Context context) {
        return getInt(context, PREF_WINDOW_SHOW_NUM_IN_DAY, 0);
    }

    @Override
    public  boolean getBool(Context context, String key, boolean defaultValue) {
        // Each getter chooses its PrefsHelper overload by the type of the default it passes, and
        // every one reads the same file.
        return PrefsHelper.get(context, prefsFileName, key, defaultValue);
    }

    @Override
    public  int getInt(Context context, String key, int defaultValue) {
        return PrefsHelper.get(context, prefsFileName, key, defaultValue);
    }

    @Override
    public  long getLong(Context context, String key, long defaultValue) {
        return PrefsHelper.get(context, prefsFileName, key, defaultValue);
    }

    @Override
    public  String getString(Context context, String key, String defaultValue) {
        return PrefsHelper.get(context, prefsFileName, key, defaultValue);
    }

    @Override
    public  void setBool(Context context, String key, boolean value) {
        PrefsHelper.put(context, prefsFileName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        // Every entry in the bundle goes to this file in one call, which is how
        // savePopupTimeBundle writes two keys together.
        PrefsHelper.put(context, prefsFileName, bundle);
    }

    @Override
    public  void setInt(Context context, String key, int value) {
        PrefsHelper.put(context, prefsFileName, key, value);
    }

    @Override
    public  void setLong(Context context, String key, long value) {
        PrefsHelper.put(context, prefsFileName, key, value);
    }

    @Override
    public  void setString(Context context, String key, String value) {
        PrefsHelper.put(context, prefsFileName, key, value);
    }

    /**
     * 保存策略的最后一次弹屏时间
     * @param from 策略标识
     */
    public final void saveStrategyPopupTime(Context context, String from, long currentTimeMillis) {
        String key = PREF_PREFIX_LAST_POPUP_TIME + from;
        setLong(context, key, currentTimeMillis);

    }

    public final void savePopupTimeBundle(Context context, long currentTimeMillis, String from) {
        // 5 is only the initial capacity; two entries are put. Both get the same timestamp, so
        // after this call the global and strategy last-popup times are equal.
        Bundle bundle = new Bundle(5);
        bundle.putLong(PREF_LAST_POPUP_TIME, currentTimeMillis);
        bundle.putLong(PREF_PREFIX_LAST_POPUP_TIME + from, currentTimeMillis);

        setBundle(context, bundle);
    }

    /**
     * The key is used raw, with no prefix, so it can overwrite any key above if the names match. A
     * missing key reads as false.
     */
    public final void setKeyStatus(Context context, String key, boolean value) {
        setBool(context, key, value);
    }

    public final boolean getKeyStatus(Context context, String key) {
        return getBool(context, key, false);
    }

}
