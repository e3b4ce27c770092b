/*
 * Sends analytics events to the AdjustManager singleton under the tracker name "Adjust". The
 * one-way overload hands each event straight over. The listener overload wraps the caller's
 * AnalyticsListener in an EventTrackCallback so that AdjustManager's result reaches it.
 */
package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.tracker.AnalyticsListener;
import com.valtelin.sdk.tracker.AnalyticsTracker;
import com.valtelin.sdk.platform.AdjustManager;

import java.util.Map;

class AdjustAnalytics implements AnalyticsTracker {

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        AdjustManager.getInstance().trackEvent(eventName, params);
    }

    @Override
    public void trackEvent(final String eventName, final Map<String, Object> params, final AnalyticsListener analyticsListener) {

        // The anonymous callback relays the failure and success maps unchanged. Its null checks
        // let a caller pass a null listener and still have the event sent.
        AdjustManager.getInstance().trackEvent(eventName, params, new EventTrackCallback() {
            @Override
            public void onEventTrackFailure(Map<String, String> error) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackFailure(error);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> result) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackSuccess(result);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "Adjust";
    }
}
