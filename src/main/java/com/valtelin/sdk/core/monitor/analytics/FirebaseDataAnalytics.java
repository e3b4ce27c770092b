/*
 * Logs events to Firebase Analytics by copying the data map into a Bundle. It then calls logEvent
 * on the instance obtained from the context held by LAASGlobalApplicationProxy. The callback
 * variant delegates to the plain one, so both paths log the same Firebase event.
 */
package com.valtelin.sdk.core.monitor.analytics;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;

import java.util.Map;

class FirebaseDataAnalytics implements AnalyticsChannel {

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        // Each non-null entry of data goes on as a string parameter, as the Adjust channel sends them.
        Bundle params = new Bundle();
        // Null data yields an empty Bundle. For example, {level=3, mode=null} becomes a Bundle
        // that holds only level="3".
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (entry.getValue() != null) {
                    params.putString(entry.getKey(), entry.getValue().toString());
                }
            }
        }
        FirebaseAnalytics.getInstance(LAASGlobalApplicationProxy.getContext()).logEvent(eventName, params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, EventTrackCallback analyticsListener) {
        // firebase事件上报无回调机制
        trackEvent(eventName, data);
    }

    @Override
    public String getName() {
        return "Firebase";
    }
}
