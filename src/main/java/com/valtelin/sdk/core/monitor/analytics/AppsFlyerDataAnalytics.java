/*
 * Routes events to AppsFlyer through the AdPlatformManager singleton, passing the
 * AppsFlyerConfigFactory class with each call. Without a callback it calls trackEvent3. With a
 * callback it calls trackEvent2 and wraps the caller's EventTrackCallback in an EventTrackListener
 * that forwards success and failure data unchanged.
 */
package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.platform.AdPlatformManager;
import com.valtelin.sdk.platform.AppsFlyerConfigFactory;

import java.util.Map;

class AppsFlyerDataAnalytics implements AnalyticsChannel {

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        AdPlatformManager.getInstance().trackEvent3(AppsFlyerConfigFactory.class, eventName, data);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, EventTrackCallback listener) {
        // A null listener is accepted: the wrapper is still passed, and the results it receives
        // are discarded.
        AdPlatformManager.getInstance().trackEvent2(AppsFlyerConfigFactory.class, eventName, data, new EventTrackListener() {
            @Override
            public void onEventTrackFailure(Map<String, String> errorData) {
                if (listener != null) {
                    listener.onEventTrackFailure(errorData);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> data) {
                if (listener != null) {
                    listener.onEventTrackSuccess(data);
                }
            }
        });
    }

    @Override
    public String getName() {
        return "AppsFlyer";
    }
}
