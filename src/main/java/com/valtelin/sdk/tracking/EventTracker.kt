/*
 * Static entry points for Java callers, holding no state: each forwards to InstallReportManager or
 * the WebViewStatistics singleton.
 */
package com.valtelin.sdk.tracking

import android.content.Context
import com.valtelin.sdk.cache2.WebViewStatistics
import com.valtelin.sdk.platform.InstallReportManager

/**
 * Tracking calls of the SDK screens: [track] with a moment ("login", "enterServer") retries the
 * install report if it has not reached the server yet; the web view timing calls feed the user
 * center load-time report, sent by [track] with the page's load data.
 */
object EventTracker {

    @JvmStatic
    fun track(context: Context, retryFrom: String) {
        // The two track overloads are told apart only by the second argument's type: a String
        // retries the install report, a MutableMap reports the load time.
        InstallReportManager.retryInstallReport(context, retryFrom)
    }

    /** The time the web view was asked to open. */
    @JvmStatic
    fun recordTime(timeMillis: Long) {
        WebViewStatistics.INSTANCE.setOpenTime(timeMillis)
    }

    /** The time the web view was created. */
    @JvmStatic
    fun markCreateTime(timeMillis: Long) {
        WebViewStatistics.INSTANCE.setInitWebViewTime(timeMillis)
    }

    /** Reports the load time with the page's data; the map gets the time entries added. */
    @JvmStatic
    fun track(context: Context, loadData: MutableMap<String, Any>) {
        WebViewStatistics.INSTANCE.reportLoadTime(context, loadData)
    }
}
