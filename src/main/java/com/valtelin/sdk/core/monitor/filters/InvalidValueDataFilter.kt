/*
 * Cleans event payloads in place before they are reported. filter walks every top-level entry,
 * turns nulls into empty strings and, for nested map values, rewrites selected keys. Message text
 * is stripped of special characters and capped in length, URLs lose their query string, and other
 * string values are rewritten only for event names listed in sdkEventTypes.
 */
package com.valtelin.sdk.core.monitor.filters

import android.text.TextUtils

import com.valtelin.sdk.events.EventFilter
import com.valtelin.sdk.common.log.LogHelper

import java.util.regex.Matcher
import java.util.regex.Pattern

class InvalidValueDataFilter(private val sdkEventTypes: Set<String>?) : EventFilter {

    private val TAG = "InvalidValueDataFilter"
    private val MSG_MAX_LENGTH = 500

    private fun clipGetRequestUrl(url: String?): String {
        if (TextUtils.isEmpty(url)) {
            return url.toString()
        }
        val i = url!!.indexOf("?")
        return if (i > 0) url.substring(0, i) else url
    }

    /**
     * Always replaces special characters, then cuts to MSG_MAX_LENGTH, so a 700-character message
     * keeps its first 500 characters.
     */
    private fun handleMsg(eventName: String, msg: String?): String? {
        var str = isValidValue(eventName, "msg", msg, true)
        if (str != null && str.length > MSG_MAX_LENGTH) {
            str = str.substring(0, MSG_MAX_LENGTH)
        }
        return str
    }


    /**
     * Looks for a double quote, newline, carriage return or tab; a match is always logged, but the
     * value is rewritten only when replace is true, each such character becoming one space ("a\tb"
     * becomes "a b"); otherwise the input comes back unchanged.
     */
    private fun isValidValue(eventName: String, key: String, value: String?, replace: Boolean): String? {
        //校验规则
        if (!TextUtils.isEmpty(value)) {
            val regex = "\"|\n|\r|\t"
            val pattern = Pattern.compile(regex)
            val matcher: Matcher = pattern.matcher(value)
            if (matcher.find()) {
                LogHelper.w(TAG,
                    "请注意上报的{$key}数据有特殊字符，event_name：$eventName， 特殊value：$value")
                if (replace) {
                    val replaceValue = matcher.replaceAll(" ")
                    LogHelper.w(TAG, "替换特殊value：$value 为 $replaceValue")
                    return replaceValue
                }
            }
        }
        return value
    }

    override fun filter(eventName: String?, data: MutableMap<String, Any?>?) {
        if (data == null || eventName == null) return
        for (entry in data.entries) {
            // Replaces the value of an existing key, so the map's size does not change while it is
            // being iterated.
            if (null == entry.value) {
                data[entry.key] = ""
            }
            // Only nested maps are inspected; top-level strings and other types pass through
            // untouched.
            if (entry.value is MutableMap<*, *>) {
                val map = entry.value as MutableMap<*, *>
                for (mEntry in map.entries) {
                    // For msg, url and roleName, any non-String value is first treated as ""
                    // before handling.
                    if (mEntry.key == "msg") {
                        (map as MutableMap<Any?, Any?>)[mEntry.key] = handleMsg(eventName, if (mEntry.value is String) mEntry.value as String? else "")
                    } else if (mEntry.key == "url") {
                        (map as MutableMap<Any?, Any?>)[mEntry.key] = clipGetRequestUrl(if (mEntry.value is String) mEntry.value as String? else "")
                    } else if (mEntry.key == "roleName") {
                        (map as MutableMap<Any?, Any?>)[mEntry.key] = isValidValue(eventName, mEntry.key as String, if (mEntry.value is String) mEntry.value as String? else "", false)
                    } else {
                        // Non-String values under other keys are left alone.
                        if (mEntry.value is String) {
                            var needReviseForbiddenCodeMap = false
                            if (sdkEventTypes != null && sdkEventTypes.isNotEmpty()) {
                                if (sdkEventTypes.contains(eventName)) {
                                    needReviseForbiddenCodeMap = true
                                }
                            }
                            val value = isValidValue(eventName, mEntry.key as String, mEntry.value as String?, needReviseForbiddenCodeMap)
                            // Writes back only when the text changed, which happens only after a
                            // replacement.
                            if (value != mEntry.value) {
                                (map as MutableMap<Any?, Any?>)[mEntry.key] = value
                            }
                        }
                    }
                }
            }
        }
    }
}
