/*
 * Singleton key-value store whose reads and writes all go to PrefUtils under the single file name
 * in prefsName. The generic typed getters and setters implement the config3 PreferenceStore
 * interface. The named helpers fix the keys and defaults: an empty string for the token,
 * notification data and condition event, and 0 for the dialog count and time. FirebaseManagerBase
 * uses these helpers for its replay and dialog throttling.
 */
package com.valtelin.sdk.prefs;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.util.PrefUtils;

/**
 * 描述：本地缓存配置类
 */
public class PreferenceStore implements com.valtelin.sdk.config3.PreferenceStore {

  /**
   * Every accessor passes this name, so each key below lives in the same preferences file.
   */
  protected static String prefsName = "LAASGLOBAL_FIREBASE_SP_STORAGE";

  /**
   * volatile so the double-checked locking in getInstance publishes the instance fully built.
   */
  private static volatile PreferenceStore instance;

  /** FCM Token */
  protected static final String PREF_FCM_TOKEN = "PREF_FCM_TOKEN";

  // 最后保存通知数据
  protected static final String PREF_NOTIFICATION_DATA = "PREF_NOTIFICATION_DATA";

  // 最后显示通知权限弹窗时间
  protected static final String PREF_LAST_SHOW_PERMISSION_DIALOG_TIME = "PREF_LAST_SHOW_PERMISSION_DIALOG_TIME";

  // 最后显示通知权限弹窗次数
  protected static final String PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT = "PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT";

  public static final String PREF_CONDITION_EVENT = "PREF_CONDITION_EVENT";

  public static PreferenceStore getInstance() {
    if (instance == null) {
      synchronized (PreferenceStore.class) {
        if (instance == null) {
          instance = new PreferenceStore();
        }
      }
    }
    return instance;
  }

  private PreferenceStore() {

  }

  public void saveFcmToken(Context context , String token){
    setString(context , PREF_FCM_TOKEN , token);
  }



  public int getPermissionDialogCount(Context context){
    // Default 0 means the dialog was never shown, which the permission check treats as a first
    // display.
    return getInt(context,PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT,0);
  }

  public long getPermissionDialogTime(Context context){
    // Default 0 means no display time is recorded.
    return getLong(context,PREF_LAST_SHOW_PERMISSION_DIALOG_TIME,0);
  }

  public String getNotificationData(Context context){
    // Default empty string means no notification is pending; onReportServerCode skips replay when
    // the value is empty.
    return getString(context, PREF_NOTIFICATION_DATA, "");
  }


  @Override
  public boolean getBool(Context context, String key, boolean def) {
    return PrefUtils.getBoolean3(context, prefsName, key, def);
  }

  @Override
  public int getInt(Context context, String key, int def) {
    return PrefUtils.getInt3(context, prefsName, key, def);
  }

  @Override
  public long getLong(Context context, String key, long def) {
    return PrefUtils.getLong2(context, prefsName, key, def);
  }

  @Override
  public String getString(Context context, String key, String def) {
    return PrefUtils.getString3(context, prefsName, key, def);
  }

  @Override
  public void setBool(Context context, String key, boolean value) {
    PrefUtils.putBoolean(context, prefsName, key, value);
  }

  @Override
  public void setBundle(Context context, Bundle bundle) {
    // Writes the whole bundle into the same file, so its keys share one namespace with the
    // constants above.
    PrefUtils.putBundle(context, prefsName, bundle);
  }

  @Override
  public void setInt(Context context, String key, int value) {
    PrefUtils.putInt(context, prefsName, key, value);
  }

  @Override
  public void setLong(Context context, String key, long value) {
    PrefUtils.putLong(context, prefsName, key, value);
  }

  @Override
  public void setString(Context context, String key, String value) {
    PrefUtils.putString(context, prefsName, key, value);
  }

  public String getFcmToken(Context context) {
    // Returns an empty string both when no token was saved and after clearFcmToken.
    return getString(context, PREF_FCM_TOKEN, "");
  }

  public void saveNotificationData(Context context, String data){
    setString(context,PREF_NOTIFICATION_DATA,data);
  }

  public void savePermissionDialogTime(Context context, long time){
    setLong(context,PREF_LAST_SHOW_PERMISSION_DIALOG_TIME,time);
  }

  public void savePermissionDialogCount(Context context, int count){
    setInt(context,PREF_LAST_SHOW_PERMISSION_DIALOG_COUNT,count);
  }

  public void saveConditionEvent(Context context, String value){
    // Stored as a raw string under a public key, so other callers can read it by the same name.
    setString(context, PREF_CONDITION_EVENT, value);
  }

  public String getConditionEvent(Context context){
    return getString(context, PREF_CONDITION_EVENT, "");
  }




}
