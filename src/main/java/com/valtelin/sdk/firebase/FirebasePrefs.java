/*
 * A single shared instance stores a few named values in one preferences file, PREFS_NAME: a token
 * string, notification data, a condition-event string, and the time and count of a permission
 * dialog. The named getters and setters bind fixed keys to the generic KeyValueStore methods.
 * Every one of those methods forwards to PrefsHelper with the same file name. The named getters
 * pass an empty string or zero as the default. Each call takes its own Context, so the instance
 * keeps no per-caller state; the only shared value is the static file name.
 */
package com.valtelin.sdk.firebase;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.json.PrefsHelper;
import com.valtelin.sdk.prefs.KeyValueStore;

public class FirebasePrefs implements KeyValueStore {

    /**
     * Not final, so code with access can reassign it; each read and write uses whatever value the
     * field holds at the moment of the call.
     */
    protected static String PREFS_NAME = "LAASGLOBAL_FIREBASE_SP_STORAGE";
    private static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";
    private static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";
    private static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";
    private static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";
    private static final String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    private static volatile FirebasePrefs instance;

    private FirebasePrefs() {

    }

    public static FirebasePrefs getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the class
        // lock, stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (FirebasePrefs.class) {
                if (instance == null) {
                    instance = new FirebasePrefs();
                }
            }
        }
        return instance;
    }

    /**
     * Returns 0 when no count has been stored.
     */
    public int getPermissionDialogCount(Context context) {
        return getInt(context, PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT, 0);
    }

    public String getFcmToken(Context context) {
        return getString(context, PREF_FCM_TOKEN, "");
    }


    public String getNotificationData(Context context) {
        return getString(context, PREF_NOTIFICATION_DATA, "");
    }
    /**
     * Returns 0 when nothing was stored; the unit is whatever the caller passed to
     * setPermissionDialogTime.
     */
    public long getPermissionDialogTime(Context context) {
        return getLong(context, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, 0);
    }

    public void setFcmToken(Context context, String token) {
        setString(context, PREF_FCM_TOKEN, token);
    }

    public void setNotificationData(Context context, String notificationData) {
        setString(context, PREF_NOTIFICATION_DATA, notificationData);
    }

    public void setPermissionDialogTime(Context context, long time) {
        setLong(context, PREF_LAST_SHOW_PERMISSION_DIALOG_TIME, time);
    }

    /**
     * Overwrites the stored count; nothing here increments it, so the caller must read, add and
     * write back.
     */
    public void setPermissionDialogCount(Context context,int count){
        setInt(context,PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT,count);
    }
    /**
     * Stored as the raw string given; no parsing or validation happens here.
     */
    public void setConditionEvent(Context context,String config){
        setString(context,PREF_CONDITION_EVENT,config);
    }
    public String getConditionEvent(Context context) {
        return getString(context, PREF_CONDITION_EVENT, "");
    }

    /**
     * 获取布尔值
     *
     * @param context      上下文(application)
     * @param key          key
     * @param defaultValue 默认
     * @return boolean
     */
    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PrefsHelper.get(context, PREFS_NAME, key, defaultValue);
    }

    /**
     * 获取 整数
     *
     * @param context      上下文(application)
     * @param key          key
     * @param defaultValue 默认
     * @return
     */
    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PrefsHelper.get(context, PREFS_NAME, key, defaultValue);
    }

    /**
     * 获取 长整型
     *
     * @param context      上下文(application)
     * @param key          key
     * @param defaultValue 默认
     * @return
     */
    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PrefsHelper.get(context, PREFS_NAME, key, defaultValue);
    }

    /**
     * 取字符串
     *
     * @param context      上下文(application)
     * @param key          key
     * @param defaultValue 默认
     * @return
     */
    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PrefsHelper.get(context, PREFS_NAME, key, defaultValue);
    }

    /**
     * 存入bundle
     *
     * @param context 上下文(application)
     */
    @Override
    public void setBundle(Context context, Bundle bundleData) {
        // Gives the whole bundle to PrefsHelper for the same file. No key is supplied here, so the
        // bundle's own contents decide which entries are written alongside the fixed keys above.
        PrefsHelper.put(context, PREFS_NAME, bundleData);
    }

    /**
     * 存入布尔值
     *
     * @param context 上下文(application)
     * @param key     key
     * @param value   布尔值
     */
    @Override
    public void setBool(Context context, String key, boolean value) {
        PrefsHelper.put(context, PREFS_NAME, key, value);
    }

    /**
     * 存入整数
     *
     * @param context 上下文(application)
     * @param key     key
     * @param value   整数
     */
    @Override
    public void setInt(Context context, String key, int value) {
        PrefsHelper.put(context, PREFS_NAME, key, value);
    }

    /**
     * 存入长整型
     *
     * @param context 上下文(application)
     * @param key     key
     * @param value   长整型
     */
    @Override
    public void setLong(Context context, String key, long value) {
        PrefsHelper.put(context, PREFS_NAME, key, value);
    }


    /**
     * 存入字符串
     *
     * @param context 上下文(application)
     * @param key     key
     * @param value   字符串
     */
    @Override
    public void setString(Context context, String key, String value) {
        PrefsHelper.put(context, PREFS_NAME, key, value);
    }
}
