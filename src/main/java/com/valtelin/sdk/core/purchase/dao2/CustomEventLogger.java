/*
 * Sends login-failure and purchase-failure analytics events, each carrying one key/value pair,
 * through the shared AdPlatformManager instance's trackEvent3, with AppsFlyerConfigFactory.class
 * as the first argument. The Context parameter is accepted but never read.
 */
package com.valtelin.sdk.core.purchase.dao2;

import android.content.Context;

import com.valtelin.sdk.platform.AdPlatformManager;
import com.valtelin.sdk.platform.AppsFlyerConfigFactory;

import java.util.HashMap;
import java.util.Map;

public class CustomEventLogger {

    public static final String LOGIN_FAILED_EVENT = "custom_login_failed";
    public static final String PURCHASE_FAILED_EVENT = "custom_purchase_failed";


    public static void reportLoginFailed(Context context, String key, Object value) {
        Map<String, Object> eventValues = new HashMap<>();
        // A fresh map per call holds exactly one entry; HashMap accepts a null key or value, so
        // either is passed on as given.
        eventValues.put(key, value);
        AdPlatformManager.getInstance().trackEvent3(AppsFlyerConfigFactory.class, LOGIN_FAILED_EVENT, eventValues);

    }

    public static void reportPurchaseFailed(Context context, String key, Object value) {
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put(key, value);
        AdPlatformManager.getInstance().trackEvent3(AppsFlyerConfigFactory.class, PURCHASE_FAILED_EVENT, eventValues);

    }
}
