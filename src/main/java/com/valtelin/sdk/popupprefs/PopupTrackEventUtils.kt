/*
 * Builds analytics payloads for popup lifecycle events and sends each one to RiverDataMonitor
 * under the "custom_popup_window" category with an event-specific name. Every tracker except
 * trackVisit starts from the caller's ext map or a new HashMap, writes fixed keys, then sends.
 * parseReportData produces such an ext map from a popup's "reportData" JSON object. trackVisit
 * forwards its map unchanged.
 */
package com.valtelin.sdk.popupprefs

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.parser.JsonMapParser
import org.json.JSONObject

/**
 * 上报埋点的Util
 */
object PopupTrackEventUtils {

    private const val TAG = "PopupTrackEventUtils"
    private const val REPORT_DATA_KEY = "reportData"

    /**
     * parse popup reportData field
     * @param data popup's dataJson
     */
    fun parseReportData(data: JSONObject?): MutableMap<String, Any?>? {
        // Null data, or a "reportData" field that is missing or not an object, returns null.
        if (data != null) {
            val reportDataObject = data.optJSONObject(REPORT_DATA_KEY)
            if (reportDataObject != null) {
                val map = JsonMapParser.toMap(reportDataObject)
                // An empty reportData object yields null instead of an empty map, so callers get
                // the same result for absent or empty data.
                val reportDataMap = if (!map.isEmpty()) map as MutableMap<String, Any?> else null
                LogHelper.d(
                    TAG, "parseReportData size=" + reportDataMap?.size
                            + " keys=" + reportDataMap?.keys
                )
                return reportDataMap
            }
        }
        return null
    }

    /**
     * 预加载弹窗窗口事件
     */
    fun trackPreloadWindow(
        popupIds: String,
        popupEvent: String,
        popupEventValue: String?,
        popupTcaActionId: String,
        ext: MutableMap<String, Any?>? = null
    ) {
        // A supplied ext map is written into directly, not copied. It keeps these keys afterwards,
        // and any entries with the same names are overwritten.
        val commonParam = ext ?: HashMap(8)
        commonParam["popupEvent"] = popupEvent
        commonParam["popupEventValue"] = popupEventValue
        commonParam["popupTcaActionId"] = popupTcaActionId
        commonParam["popupIds"] = popupIds
        // Preload, preloading and close events send the same four keys and differ only in the
        // event name.
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preload_window", commonParam)
    }

    /**
     * 弹窗预加载中事件
     */
    fun trackPreloadingWindow(
        popupIds: String,
        popupEvent: String,
        popupEventValue: String?,
        popupTcaActionId: String,
        ext: MutableMap<String, Any?>? = null
    ) {
        val commonParam = ext ?: HashMap(8)
        commonParam["popupEvent"] = popupEvent
        commonParam["popupEventValue"] = popupEventValue
        commonParam["popupTcaActionId"] = popupTcaActionId
        commonParam["popupIds"] = popupIds
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "preloading_window", commonParam)
    }

    /**
     * 弹窗窗口显示事件
     */
    fun trackShowWindow(
        loadingTime: Long,
        showingTime: Long,
        popupIds: String,
        eventName: String,
        eventValue: String?,
        tcaActionId: String,
        ext: MutableMap<String, Any?>? = null
    ) {
        val commonParam = ext ?: HashMap(8)
        commonParam["popupEvent"] = eventName
        commonParam["popupTcaActionId"] = tcaActionId
        commonParam["popupEventValue"] = eventValue
        // Durations go out as decimal strings, e.g. 1500L becomes "1500"; the unit is whatever the
        // caller measured.
        commonParam["popupLoadingTime"] = loadingTime.toString()
        commonParam["popupShowingTime"] = showingTime.toString()
        commonParam["popupIds"] = popupIds
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_window", commonParam)
    }

    fun trackShowFailed(
        popupIds: String,
        eventName: String,
        eventValue: String?,
        tcaActionId: String,
        code: Int,
        msg: String?,
        ext: MutableMap<String, Any?>? = null
    ) {
        val commonParam = ext ?: HashMap(8)
        commonParam["popupEvent"] = eventName
        commonParam["popupTcaActionId"] = tcaActionId
        commonParam["popupEventValue"] = eventValue
        commonParam["popupIds"] = popupIds
        // The error code is turned into a string like the other numeric fields, while msg may be
        // null.
        commonParam["errorCode"] = code.toString()
        commonParam["msg"] = msg
        // msg is stored as given, so a null value becomes an explicit null entry in the payload.
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "show_failed", commonParam)
    }

    /**
     * 指定天数内不再显示
     */
    fun trackWithinDaysHide(
        days: String,
        popupIds: String,
        popupEvent: String,
        tcaActionId: String,
        showTimesInADay: Int,
        ext: MutableMap<String, Any?>? = null
    ) {
        val commonParam = ext ?: HashMap(8)
        // Unlike the other trackers, this event uses snake_case keys for the count and days and
        // carries no popupEventValue.
        commonParam["show_times_in_a_day"] = showTimesInADay.toString()
        commonParam["hide_days"] = days
        commonParam["popupIds"] = popupIds
        commonParam["popupEvent"] = popupEvent
        commonParam["popupTcaActionId"] = tcaActionId
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "within_days_hide", commonParam)
    }

    /**
     * 弹窗窗口的访问事件
     */
    fun trackVisit(reportMap: Map<String, Any?>) {
        // The map is sent as given, with no common keys added; PopupWindowBase.reportVisit passes
        // the parsed H5 JSON here.
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "visit", reportMap)
    }

    /**
     * 关闭弹窗窗口
     */
    fun trackClose(
        popupIds: String,
        popupEvent: String,
        popupEventValue: String?,
        popupTcaActionId: String,
        ext: MutableMap<String, Any?>? = null
    ) {
        val commonParam = ext ?: HashMap(8)
        commonParam["popupEvent"] = popupEvent
        commonParam["popupEventValue"] = popupEventValue
        commonParam["popupTcaActionId"] = popupTcaActionId
        commonParam["popupIds"] = popupIds
        RiverDataMonitor.getInstance().trackEvent("custom_popup_window", "close_window", commonParam)
    }
}
