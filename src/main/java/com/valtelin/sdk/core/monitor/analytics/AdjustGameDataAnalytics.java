/*
 * Sends game events through AdjustManager.trackGameEvent, passing the tracker's event name plus
 * the "eventName" entry from params. getName is inherited, so this tracker still reports "Adjust".
 */
package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.tracker.AnalyticsListener;
import com.valtelin.sdk.platform.AdjustManager;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.Map;

/**
 * 作用同AdjustAnalytics, 抽取游戏事件出来单独上报
 */
class AdjustGameDataAnalytics extends AdjustAnalytics {

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {

        // params must be non-null, and its "eventName" value, if present, must be a String or the
        // cast throws. A missing key passes null on.
        String adEventName = (String) params.get("eventName");
        AdjustManager.getInstance().trackGameEvent(eventName, adEventName, params);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, AnalyticsListener analyticsListener) {

        // analyticsListener is never called; only this warning is logged.
        LogHelper.w("AdjustForGameDataAnalytics", "adjust 上报游戏事件暂不提供上报结果回调");

        String adEventName = (String) params.get("eventName");
        AdjustManager.getInstance().trackGameEvent(eventName, adEventName, params);
    }
}
