/*
 * Binds one event name and data map to a single channel fixed at construction, with an optional
 * per-entry callback. Tracking forwards to that channel and uses the callback overload only when a
 * callback is set.
 */
package com.valtelin.sdk.analytics;

import com.valtelin.sdk.events.AnalyticsChannel;
import com.valtelin.sdk.events.EventTrackCallback;

/**
 * 单个埋点目标的事件参数
 *
 */
public class SingleAnalyticsLog extends AnalyticsLogBase {

    public static final String TAG = "SingleAnalyticsLog";

    /**
     * 埋点目标
     */
    protected final AnalyticsChannel analyticsTarget;

    public SingleAnalyticsLog(AnalyticsChannel analyticsTarget) {
        this.analyticsTarget = analyticsTarget;
    }

    /**
     * 为单个埋点添加事件回调
     */
    protected EventTrackCallback analyticsListener;

    public EventTrackCallback getAnalyticsListener() {
        return analyticsListener;
    }

    public AnalyticsChannel getAnalyticsTarget() {
        return analyticsTarget;
    }

    public void setAnalyticsListener(EventTrackCallback analyticsListener) {
        this.analyticsListener = analyticsListener;
    }

    @Override
    void track() {
        // The data is passed as stored; the validator has already replaced a null map with an
        // empty one.
        if (analyticsListener != null) {
            analyticsTarget.trackEvent(eventName, data, analyticsListener);
        } else {
            analyticsTarget.trackEvent(eventName, data);
        }
    }
}
