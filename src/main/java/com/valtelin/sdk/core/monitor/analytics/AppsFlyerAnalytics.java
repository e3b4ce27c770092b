/*
 * Sends analytics events under the name "AppsFlyer" through the shared AnalyticsDispatcher,
 * passing AppsFlyerPlatform.class with each event. The listener overload adapts the dispatcher's
 * EventTrackCallback to the caller's AnalyticsListener.
 */
package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.tracker.AnalyticsListener;
import com.valtelin.sdk.tracker.AnalyticsTracker;
import com.valtelin.sdk.platform.AppsFlyerPlatform;
import com.valtelin.sdk.platform.AnalyticsDispatcher;

import java.util.Map;

class AppsFlyerAnalytics implements AnalyticsTracker {


    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        AnalyticsDispatcher.getInstance().trackEvent(AppsFlyerPlatform.class, eventName, params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, final AnalyticsListener analyticsListener) {

        // Failure and success maps are forwarded unchanged. A null listener is allowed: the event
        // is still dispatched and the result is dropped.
        AnalyticsDispatcher.getInstance().trackEvent(AppsFlyerPlatform.class, eventName, params, new EventTrackCallback() {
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
        return "AppsFlyer";
    }
}
