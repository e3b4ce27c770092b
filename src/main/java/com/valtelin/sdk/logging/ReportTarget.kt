package com.valtelin.sdk.logging

import android.util.Log

/**
 * Log sink of the root checks.
 */
object ReportTarget {
    private const val TAG = "RootChecker"

    fun logError(message: String) {
        Log.e(TAG, message)
    }

    fun logWarning(message: String) {
        Log.w(TAG, message)
    }
}
