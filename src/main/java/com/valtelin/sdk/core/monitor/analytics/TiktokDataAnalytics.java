package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.callback.EventTrackCallback;
import com.valtelin.sdk.tracker.AnalyticsListener;
import com.valtelin.sdk.tracker.AnalyticsTracker;
import com.valtelin.sdk.platform.TiktokPlatform;
import com.valtelin.sdk.platform.AnalyticsDispatcher;

import java.util.Map;

/**
 * Same shape as AppsFlyerAnalytics, but dispatched to TiktokPlatform.class. This class is public,
 * while the other trackers here are package-private.
 */
public class TiktokDataAnalytics implements AnalyticsTracker {
    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {

        AnalyticsDispatcher.getInstance().trackEvent(TiktokPlatform.class, eventName, params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, final AnalyticsListener analyticsListener) {

        // A null listener is allowed. Success and failure results are then dropped.
        AnalyticsDispatcher.getInstance().trackEvent(TiktokPlatform.class, eventName, params, new EventTrackCallback() {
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
        return "Tiktok";
    }
}
