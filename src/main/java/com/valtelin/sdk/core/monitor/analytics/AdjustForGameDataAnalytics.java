/*
 * Sends events as Adjust game events, taking the token from the data map's "eventName" entry,
 * while getName stays the inherited "Adjust".
 */
package com.valtelin.sdk.core.monitor.analytics;

import com.valtelin.sdk.events.EventTrackCallback;
import com.valtelin.sdk.platform.AdjustEventManager;
import com.valtelin.sdk.common.log.LogHelper;

import java.util.Map;

class AdjustForGameDataAnalytics extends AdjustDataAnalytics {


    @Override
    public void trackEvent(String eventName, Map<String, Object> data) {
        // The cast needs that entry to be a String or null, and data itself must be non-null.
        String token = (String) data.get("eventName");
        AdjustEventManager.getInstance().trackGameEvent(eventName,token,data);
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> data, EventTrackCallback analyticsListener) {
        // analyticsListener is never called here; only a warning is logged.
        LogHelper.w("AdjustForGameDataAnalytics", "adjust 上报游戏事件暂不提供上报结果回调");
        String token = (String) data.get("eventName");
        AdjustEventManager.getInstance().trackGameEvent(eventName,token,data);
    }
}
