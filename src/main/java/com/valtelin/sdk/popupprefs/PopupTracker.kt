/*
 * Sends popup-window analytics events to RiverDataMonitor, all under the "custom_popup_window"
 * category. Each method sets its own action, such as "preload_window" or "show_failed". Each
 * builder method writes its arguments under fixed keys into a string-keyed map and passes it to
 * trackEvent. trackNotifyVisit instead forwards a caller-built map unchanged. The methods share no
 * state, so they can be called in any order.
 */
package com.valtelin.sdk.popupprefs

import com.valtelin.sdk.core.monitor.RiverDataMonitor

class PopupTracker {
    companion object {
        fun trackPreloadWindow(
            popupIds: String, popupEvent: String,
            popupEventValue: String,
            popupTcaActionId: String,
            ext: MutableMap<String, Any>? = null,
        ) {
            // A caller-supplied ext is reused, not copied, so after the call it also holds the
            // popup keys. Any of its entries with the same keys are overwritten. HashMap(8) is
            // only an initial capacity.
            val map = ext ?: HashMap(8)
            map["popupEvent"] = popupEvent
            map["popupEventValue"] = popupEventValue
            map["popupTcaActionId"] = popupTcaActionId
            map["popupIds"] = popupIds
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", map)
        }

        fun trackShowWindow(
            loadingTime: Long,
            showingTime: Long,
            popupIds: String,
            eventName: String,
            eventValue: String,
            tcaActionId: String,
            ext: MutableMap<String, Any>? = null,
        ) {
            val map = ext ?: HashMap(8)
            map["popupEvent"] = eventName
            map["popupTcaActionId"] = tcaActionId
            map["popupEventValue"] = eventValue
            // Times are stored as decimal strings, so 1500L becomes "1500", and every value this
            // method adds is a String.
            map["popupLoadingTime"] = loadingTime.toString()
            map["popupShowingTime"] = showingTime.toString()
            map["popupIds"] = popupIds

            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", map)
        }

        fun trackPopupShowFailed(
            popupIds: String,
            eventName: String,
            eventValue: String,
            tcaActionId: String,
            code: Int,
            msg: String,
            ext: MutableMap<String, Any>? = null,
        ) {
            val map = ext ?: HashMap(8)
            map["popupEvent"] = eventName
            map["popupTcaActionId"] = tcaActionId
            map["popupEventValue"] = eventValue
            map["popupIds"] = popupIds
            // The numeric code is turned into a string the same way, so -1 is sent as "-1" next to
            // the free-text msg.
            map["errorCode"] = code.toString()
            map["msg"] = msg

            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_failed", map)
        }


        fun trackPopupClose(
            popupIds: String,
            popupEvent: String,
            popupEventValue: String,
            popupTcaActionId: String,
            ext: MutableMap<String, Any>? = null,
        ) {
            val map = ext ?: HashMap(8)
            map["popupEvent"] = popupEvent
            map["popupEventValue"] = popupEventValue
            map["popupTcaActionId"] = popupTcaActionId
            map["popupIds"] = popupIds

            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "close_window", map)
        }

        fun trackNotifyVisit(reportMap: Map<String, Any>) {
            // No keys are added here; the map is forwarded as is, for example the one reportVisit
            // parses from JSON.
            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", reportMap)
        }


        fun trackUserSetHideDays(
            days: String,
            popupIds: String,
            popupEvent: String,
            tcaActionId: String,
            showTimesInADay: Int,
            ext: MutableMap<String, Any>? = null,
        ) {
            val map = ext ?: HashMap(8)
            // Unlike the other methods, this one uses snake_case keys for the daily show count and
            // the hide days. It sets no popupEventValue, and days is passed through as given
            // rather than parsed.
            map["show_times_in_a_day"] = showTimesInADay.toString()
            map["hide_days"] = days
            map["popupIds"] = popupIds
            map["popupEvent"] = popupEvent
            map["popupTcaActionId"] = tcaActionId

            RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", map)
        }
    }
}
