/*
 * Stores web-resource state, meaning the resource version, the resource and HTML list strings and
 * a first-login flag, in one preference file. It does this by putting typed getters and setters on
 * top of the generic PreferenceStore methods. Each PreferenceStore method passes prefFileName and
 * the key straight to PrefUtils, so all values land in the same file.
 */
package com.valtelin.sdk.webstorage;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.config3.PreferenceStore;
import com.valtelin.sdk.util.PrefUtils;

public class WebResourcePrefs implements PreferenceStore {

    /**
     * Protected, static and not final, so a subclass or another class in the package can change
     * it, and that changes the file that every instance reads and writes.
     */
    protected static String prefFileName = "LAASGLOBAL_WEB_STORAGE";
    public static final String daoTag = "WebResourceDao";

    private static final String PREF_RESOURCE_VERSION = "PREF_RESOURCE_VERSION";
    private static final String PREF_RESOURCE_LIST = "PREF_RESOURCE_LIST";

    private static final String PREF_HTML_LIST = "PREF_HTML_LIST";

    private static final String PREF_FIRST_LOGIN_WEB_FLAG = "PREF_FIRST_LOGIN_WEB_FLAG";


    public void setResourceVersion(Context context, int resourceVersion) {
        setInt(context, PREF_RESOURCE_VERSION, resourceVersion);
    }

    public void setResourceList(Context context, String value) {
        setString(context, PREF_RESOURCE_LIST, value);
    }

    /**
     * Returns "" when no list has been saved yet, so callers must handle an empty string rather
     * than null.
     */
    public String getResourceList(Context context) {
        return getString(context, PREF_RESOURCE_LIST, "");
    }

    /**
     * Returns 0 until setResourceVersion has stored a value, so an unset version compares lower
     * than any positive version.
     */
    public int getResourceVersion(Context context) {
        return getInt(context, PREF_RESOURCE_VERSION, 0);
    }


    @Override
    public boolean getBool(Context context, String key, boolean defaultValue) {
        return PrefUtils.getBoolean(context, prefFileName, key, defaultValue);
    }

    @Override
    public int getInt(Context context, String key, int defaultValue) {
        return PrefUtils.getInt(context, prefFileName, key, defaultValue);
    }

    @Override
    public long getLong(Context context, String key, long defaultValue) {
        return PrefUtils.getLong(context, prefFileName, key, defaultValue);
    }

    @Override
    public String getString(Context context, String key, String defaultValue) {
        return PrefUtils.getString(context, prefFileName, key, defaultValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PrefUtils.putBoolean(context, prefFileName, key, value);
    }

    /**
     * Hands the whole bundle to PrefUtils together with this class's file name, without per-key
     * handling here.
     */
    @Override
    public void setBundle(Context context, Bundle bundle) {
        PrefUtils.putBundle(context, prefFileName, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefUtils.putInt(context, prefFileName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PrefUtils.putLong(context, prefFileName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PrefUtils.putString(context, prefFileName, key, value);
    }

    public void setHtmlList(Context context, String value) {
        setString(context, PREF_HTML_LIST, value);
    }

    /**
     * Returns "" until setHtmlList has stored a value.
     */
    public String getHtmlList(Context context) {
        return getString(context, PREF_HTML_LIST, "");
    }

    public void setFirstLoginWebFlag(Context context,boolean isFirst){
        setBool(context,PREF_FIRST_LOGIN_WEB_FLAG,isFirst);
    }

    /**
     * Defaults to true, so a fresh install reads as a first login until
     * setFirstLoginWebFlag(context, false) is stored.
     */
    public boolean isFirstLoginWebFlag(Context context){
        return getBool(context, PREF_FIRST_LOGIN_WEB_FLAG,true);
    }
}
