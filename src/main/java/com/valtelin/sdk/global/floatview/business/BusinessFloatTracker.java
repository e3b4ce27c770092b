/*
 * Reports four events of a business float popup (show, show failure, click and close) to
 * RiverDataMonitor. All four use the "custom_popup_window" category, each with its own event name.
 * Each method builds a fresh map of the shared identifying fields plus one or two event-specific
 * values and sends it at once; nothing is kept between calls.
 */
package com.valtelin.sdk.global.floatview.business;

import com.valtelin.sdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class BusinessFloatTracker {

    private BusinessFloatTracker() {
    }

    /**
     * isRestoredFromSnapshot is sent as "1" or "0" rather than a boolean; a null popupResourceId
     * becomes an empty string so that key always carries a string.
     */
    public final void trackPopupShow(String tcaActionId, String tcaAction, String activityId,
                                     String popupIds, String eventName, String eventValue,
                                     boolean isRestoredFromSnapshot, String popupResourceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tcaActionId", tcaActionId);
        // popupTcaActionId carries the same value as tcaActionId in every event here.
        params.put("popupTcaActionId", tcaActionId);
        params.put("popupIds", popupIds);
        params.put("tcaAction", tcaAction);
        params.put("activityId", activityId);
        params.put("eventName", eventName);
        params.put("eventValue", eventValue);
        params.put("isRestoredFromSnapshot", isRestoredFromSnapshot ? "1" : "0");
        params.put("popupResourceId", popupResourceId != null ? popupResourceId : "");
        RiverDataMonitor.getInstance().trackEvent(
                "custom_popup_window",
                "float_window_show",
                params);
    }

    /**
     * errCode is stringified with String.valueOf, so 404 is sent as "404". errCodeMsg goes under
     * msg as given, without the empty-string default that popupResourceId gets.
     */
    public final void trackPopupShowFailed(String tcaActionId, String tcaAction, String activityId,
                                           String popupIds, String eventName, String eventValue,
                                           int errCode, String errCodeMsg, String popupResourceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tcaActionId", tcaActionId);
        params.put("popupTcaActionId", tcaActionId);
        params.put("popupIds", popupIds);
        params.put("tcaAction", tcaAction);
        params.put("activityId", activityId);
        params.put("eventName", eventName);
        params.put("eventValue", eventValue);
        params.put("errorCode", String.valueOf(errCode));
        params.put("msg", errCodeMsg);
        params.put("popupResourceId", popupResourceId != null ? popupResourceId : "");
        RiverDataMonitor.getInstance().trackEvent(
                "custom_popup_window",
                "float_window_show_failed",
                params);
    }

    public final void trackPopupClick(String tcaActionId, String tcaAction, String activityId,
                                      String popupIds, String eventName, String eventValue,
                                      boolean cacheHit, String popupResourceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tcaActionId", tcaActionId);
        params.put("popupTcaActionId", tcaActionId);
        params.put("popupIds", popupIds);
        params.put("tcaAction", tcaAction);
        params.put("activityId", activityId);
        params.put("eventName", eventName);
        params.put("eventValue", eventValue);
        // cacheHit uses the same "1"/"0" encoding as isRestoredFromSnapshot.
        params.put("cacheHit", cacheHit ? "1" : "0");
        params.put("popupResourceId", popupResourceId != null ? popupResourceId : "");
        RiverDataMonitor.getInstance().trackEvent(
                "custom_popup_window",
                "float_window_click",
                params);
    }

    public final void trackPopupClose(String tcaActionId, String tcaAction, String activityId,
                                      String popupIds, String eventName, String eventValue,
                                      BusinessFloatViewManager.DismissReason dismissReason,
                                      long displayDuration, String popupResourceId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tcaActionId", tcaActionId);
        params.put("tcaAction", tcaAction);
        params.put("activityId", activityId);
        params.put("eventName", eventName);
        params.put("eventValue", eventValue);
        params.put("popupTcaActionId", tcaActionId);
        params.put("popupIds", popupIds);
        // msg is the dismiss reason's constant name lowercased with Locale.ROOT, the same text
        // reportClose sends to the server.
        params.put("msg", dismissReason.name().toLowerCase(Locale.ROOT));
        // displayDuration goes in as a boxed long, not a string, unlike errorCode; its unit is
        // whatever the caller measured.
        params.put("displayDuration", displayDuration);
        params.put("popupResourceId", popupResourceId != null ? popupResourceId : "");
        RiverDataMonitor.getInstance().trackEvent(
                "custom_popup_window",
                "float_window_close",
                params);
    }

    /**
     * Single shared instance behind a private constructor.
     */
    public static final BusinessFloatTracker INSTANCE = new BusinessFloatTracker();
}
