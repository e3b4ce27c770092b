/*
 * Adapts the SDK's AnalyticsChannel interface to Adjust by handing each event and its data map to
 * the AdjustEventManager singleton. The callback variant wraps the caller's EventTrackCallback in
 * an EventTrackListener, so the manager's success or failure data reaches the caller unchanged.
 */
package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.settings.EventTrackListener;
import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.platform.AdjustEventManager;

import java.util.Map;

class AdjustDataAnalytics implements AnalyticsChannel {

    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        AdjustEventManager.getInstance().trackSdkEvent(eventName, data);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, EventTrackCallback listener) {
        // A null listener is accepted: the wrapper is still passed to the manager, and each result
        // it receives is dropped.
        AdjustEventManager.getInstance().trackSdkEvent(eventName, data, new EventTrackListener() {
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
        return "Adjust";
    }
}
