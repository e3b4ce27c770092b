/*
 * Sends analytics events under the name "Tiktok" through AdPlatformManager, passing
 * AppsFlyerConfigFactory2.class with each event. It implements AnalyticsChannel, so its listener
 * overload takes the caller's EventTrackCallback. That callback is bridged from the
 * EventTrackListener that AdPlatformManager calls back.
 */
package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.platform.AdPlatformManager;
import com.valtelin.sdk.platform.AppsFlyerConfigFactory2;

import java.util.Map;

/**
 * Same shape as AppsFlyerDataAnalytics, but dispatched to the TikTok platform (built by
 * AppsFlyerConfigFactory2). This class is public,
 * while the other trackers here are package-private.
 */
public class TiktokDataAnalytics implements AnalyticsChannel {
    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {

        // The one-way overload calls trackEvent3, while the listener overload calls trackEvent2.
        // Both carry the same class, event name and params.
        AdPlatformManager.getInstance().trackEvent3(AppsFlyerConfigFactory2.class, eventName, params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, final EventTrackCallback analyticsListener) {

        // Results are relayed unchanged, and a null callback is tolerated so the event is still
        // sent.
        AdPlatformManager.getInstance().trackEvent2(AppsFlyerConfigFactory2.class, eventName, params, new EventTrackListener() {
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
