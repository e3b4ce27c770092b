/*
 * Reports login and purchase failures as custom events to the ad platform set up by
 * AppsFlyerConfigFactory, going through the AdPlatformManager singleton. Each call builds a fresh
 * one-entry parameter map from the caller's key and value, so nothing is shared between calls.
 */
package com.valtelin.sdk.data;

import android.content.Context;

import com.valtelin.sdk.platform.AdPlatformManager;
import com.valtelin.sdk.platform.AppsFlyerConfigFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * failure event reporter
 */
public class FailureEventReporter {

    public static final String EVENT_LOGIN_FAILED = "custom_login_failed";

    public static final String EVENT_PURCHASE_FAILED = "custom_purchase_failed";

    /**
     * Reports one custom_login_failed event, sent only to the AppsFlyer platform, carrying exactly one
     * parameter whose name is the caller's eventKey.
     */
    public static void reportLoginFailure(Context context, String eventKey, Object eventValue) {
        Map<String, Object> params = new HashMap<>();
        params.put(eventKey, eventValue);
        AdPlatformManager.getInstance().trackEvent3(
                AppsFlyerConfigFactory.class,
                EVENT_LOGIN_FAILED,
                params);
    }

    /**
     * Same shape as reportLoginFailure but sent as custom_purchase_failed; HashMap accepts a null
     * eventKey or eventValue, so either reaches trackEvent3 unchanged.
     */
    public static void reportPurchaseFailure(Context context, String eventKey, Object eventValue) {
        Map<String, Object> params = new HashMap<>();
        params.put(eventKey, eventValue);
        AdPlatformManager.getInstance().trackEvent3(
                AppsFlyerConfigFactory.class,
                EVENT_PURCHASE_FAILED,
                params);
    }
}
