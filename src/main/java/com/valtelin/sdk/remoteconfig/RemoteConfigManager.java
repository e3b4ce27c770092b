/*
 * Reads boolean flags from Firebase Remote Config and, for each configured flag that is true,
 * tracks a named event to Firebase through RiverDataMonitor. An event that EventDao already
 * records as reported is skipped unless the entry marks it as repeatable. Conditions arrive either
 * as a JSON array of SingleCondition objects or as two parallel name arrays. Separately, a
 * ConditionEvent parsed from JSON is cached in the singleton and persisted through
 * PreferenceStore; reads fall back to the stored string while the cache is empty. Config lookup
 * keys are built from the app's package name.
 */
package com.valtelin.sdk.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.JsonSyntaxException;
import com.valtelin.sdk.util.JsonUtil;
import com.valtelin.sdk.util.GsonProvider;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.PackageUtil;
import com.valtelin.sdk.core.firebase.remoteconfig.ConditionEvent;
import com.valtelin.sdk.core.firebase.remoteconfig.SingleCondition;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.analytics.AnalyticsProvider;
import com.valtelin.sdk.core.monitor.dao.EventDao;
import com.valtelin.sdk.prefs.PreferenceStore;

import org.json.JSONArray;

public class RemoteConfigManager {

    public static final String TAG = "RemoteConfigManager";

    private static volatile RemoteConfigManager instance;

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager();
                }
            }
        }
        return instance;
    }

    public void checkPredictionEvents(Context context,String jsonData) {

        LogHelper.w(TAG, "checkPredictionEvents:\n" + JsonUtil.formatJson(jsonData));
        // Logging runs first, so even null or empty input is logged before the early return.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        try {
            // Malformed JSON, or any failure inside the loop, lands in the catch below, so one bad
            // entry stops every entry after it.
            SingleCondition[] singleConditions = GsonProvider.getGson().fromJson(jsonData, SingleCondition[].class);
            FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            for (SingleCondition singleCondition : singleConditions) {
                String condition = singleCondition.getEventName();
                String reportEvent = singleCondition.getReportName();
                // Only the exact string "1" makes an event repeatable; null or any other value
                // means report once.
                boolean alwaysReport = "1".equals(singleCondition.getRepeat());
                boolean isEventReported = EventDao.getInstance().hasReportedEvent(context, reportEvent);
                // Example: flag true, repeat "0", event already reported gives true && (false ||
                // false), so the event is skipped. With repeat "1" it is tracked again.
                if (firebaseRemoteConfig.getBoolean(condition) && (alwaysReport || !isEventReported)) {
                    LogHelper.i(TAG, "checkPoint:" + condition + "_value:" + firebaseRemoteConfig.getBoolean(condition) + " reportEvent:" + reportEvent + " has been executed");
                    RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.FIREBASE, reportEvent, null, 0, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached parse result shared by saveConditionEvent and getConditionEvent.
     */
    private ConditionEvent conditionEvent;

    public void saveConditionEvent(Context context,String conditionEventString){
        LogHelper.w(TAG, "remoteconfig conditionEvent:\n" + JsonUtil.formatJson(conditionEventString));
        if (TextUtils.isEmpty(conditionEventString)) {
            return;
        }
        try{
            // Parsing comes before persisting, so a string with a JSON syntax error is neither
            // cached nor saved. Only JsonSyntaxException is caught here.
            conditionEvent = GsonProvider.getGson().fromJson(conditionEventString, ConditionEvent.class);
            PreferenceStore.getInstance().saveConditionEvent(context,conditionEventString);
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
    }

    public void reportPredictionEvents(Context context,String jsonData) {

        LogHelper.w(TAG, "predictionEvent:\n" + JsonUtil.formatJson(jsonData));
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }
        try {
            JSONArray root = new JSONArray(jsonData);
            // Index 0 holds flag names and index 1 holds event names, paired by position. Example:
            // [["f_a","f_b"],["e_a","e_b"]] pairs f_a with e_a. A missing element gives null, and
            // calling length on it throws into the catch.
            JSONArray condition = root.optJSONArray(0);// condition
            JSONArray reportEventName = root.optJSONArray(1);// report event names
            // A length mismatch drops the whole batch instead of pairing a prefix.
            if (condition.length() != reportEventName.length()) {
                LogHelper.w(TAG, "warning:Firebase remote config predictionfunc not match");
                return;
            }

            for (int i = 0; i < condition.length(); i++) {
                String point = condition.getString(i);
                LogHelper.i(TAG, "checkPoint:" + point);
                FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                String reportEvent = reportEventName.getString(i);
                boolean isEventReported = EventDao.getInstance().hasReportedEvent(context, reportEvent);
                // There is no repeat option in this format, so each event is tracked at most once,
                // as judged by EventDao.
                if (firebaseRemoteConfig.getBoolean(point) && !isEventReported) {
                    LogHelper.i(TAG, "checkPoint:" + point + "_value:" + firebaseRemoteConfig.getBoolean(point) + " reportEvent:" + reportEvent);
                    RiverDataMonitor.getInstance().trackEventInSingleAnalytics(AnalyticsProvider.FIREBASE, reportEvent, null, 0, null);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildPopupConfigKey(Context context) {
        // Dots are removed literally. Example: package "com.example.app" gives
        // "popup_config_comexampleapp".
        String value = "popup_config_" + PackageUtil.getPackageName(context).replace(".", "");
        LogHelper.i(TAG, "condition event key=" + value);
        return value;
    }

    public static String buildConditionKey(Context context) {
        // Same scheme with a different prefix: "com.example.app" gives "condition_comexampleapp".
        String value = "condition_" + PackageUtil.getPackageName(context).replace(".", "");
        LogHelper.i(TAG, "condition event key=" + value);
        return value;
    }

    public ConditionEvent getConditionEvent(Context context){
        // A cached value is returned without rereading storage; saveConditionEvent refreshes it.
        if(conditionEvent!=null){
            return conditionEvent;
        }
        String configString = PreferenceStore.getInstance().getConditionEvent(context);
        try {
            // When parsing yields null, the cache stays empty and the next call reads storage
            // again.
            conditionEvent = GsonProvider.getGson().fromJson(configString, ConditionEvent.class);
            return conditionEvent;
        }catch (JsonSyntaxException e){
            e.printStackTrace();
        }
        return null;
    }

}
