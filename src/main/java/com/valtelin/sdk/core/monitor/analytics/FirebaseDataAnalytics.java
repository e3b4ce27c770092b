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
        // Sends only the event name with an empty Bundle; entries of data are not passed on.
        FirebaseAnalytics.getInstance(LAASGlobalApplicationProxy.getContext()).logEvent(eventName, new Bundle());
    }

    /**
     * The callback is never invoked.
     */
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
