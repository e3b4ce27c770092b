/*
 * Stores float-view settings in one named preference store: every typed getter and setter passes
 * the fixed storeName to PrefUtils. The helpers for the float-view URL, the never-show flag and
 * the function info build on those with fixed keys. Function info is kept as Gson JSON text, with
 * an empty string standing for no value.
 */
package com.valtelin.sdk.floatview.prefs;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.config3.PreferenceStore;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.floatview.model.FunctionInfo;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.util.PrefUtils;

public final class FloatViewPrefs implements PreferenceStore {

    /**
     * Tag used only for the parse-error logs in getFunctionInfo.
     */
    private final String logTag = "FloatViewSPUtils";
    private final String storeName = "LAASGLOBAL_FLOATVIEW_SP_STORAGE";

    public final void saveFloatViewUrl(Context context, String url) {
        this.setString(context, "PREF_FLOAT_VIEW_URL", url);
    }

    public final boolean isNeverShow(Context context) {
        // Defaults to false, so the view may show until saveNeverShow(true) is stored.
        return this.getBool(context, "PREF_FLOATVIEW_NEVER_SHOW", false);
    }

    public final String getFloatViewUrl(Context context) {
        // Returns an empty string when no URL has been saved.
        return this.getString(context, "PREF_FLOAT_VIEW_URL", "");
    }

    @Override
    public boolean getBool(Context context, String key, boolean defValue) {
        return PrefUtils.getBoolean(context, this.storeName, key, defValue);
    }

    @Override
    public int getInt(Context context, String key, int defValue) {
        return PrefUtils.getInt(context, this.storeName, key, defValue);
    }

    @Override
    public long getLong(Context context, String key, long defValue) {
        return PrefUtils.getLong(context, this.storeName, key, defValue);
    }

    @Override
    public String getString(Context context, String key, String defValue) {
        return PrefUtils.getString(context, this.storeName, key, defValue);
    }

    @Override
    public void setBool(Context context, String key, boolean value) {
        PrefUtils.putBoolean(context, this.storeName, key, value);
    }

    @Override
    public void setBundle(Context context, Bundle bundle) {
        PrefUtils.putBundle(context, this.storeName, bundle);
    }

    @Override
    public void setInt(Context context, String key, int value) {
        PrefUtils.putInt(context, this.storeName, key, value);
    }

    @Override
    public void setLong(Context context, String key, long value) {
        PrefUtils.putLong(context, this.storeName, key, value);
    }

    @Override
    public void setString(Context context, String key, String value) {
        PrefUtils.putString(context, this.storeName, key, value);
    }

    public final void saveFunctionInfo(Context context, FunctionInfo funInfo) {
        // A null info is saved as an empty string, which getFunctionInfo reads back as null.
        String json = funInfo == null ? null : GsonProvider.getGson().toJson(funInfo);
        if (json == null) {
            json = "";
        }
        this.setString(context, "PREF_FLOAT_VIEW_FUN_INFO", json);
    }

    public final FunctionInfo getFunctionInfo(Context context) {
        final String json = this.getString(context, "PREF_FLOAT_VIEW_FUN_INFO", "");
        FunctionInfo funInfo;
        // An empty string becomes null, and Gson returns null for null input, so a missing or
        // cleared entry yields null without an exception.
        final String jsonActual = json.length() > 0 ? json : null;
        try {
            funInfo = GsonProvider.getGson().fromJson(jsonActual, FunctionInfo.class);
        } catch (Exception e) {
            LogHelper.e(this.logTag, "getFloatViewFunInfo error:" + e);
            LogHelper.d(this.logTag, "getFloatViewFunInfo json:" + json);
            funInfo = null;
        }
        return funInfo;
    }

    public final void saveNeverShow(Context context, boolean isNeverShow) {
        this.setBool(context, "PREF_FLOATVIEW_NEVER_SHOW", isNeverShow);
    }

}
