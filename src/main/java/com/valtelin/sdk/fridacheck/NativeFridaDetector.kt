/*
 * Runs the native Frida check under the default timeout and wraps its output in a check result.
 */
package com.valtelin.sdk.fridacheck

import android.content.Context
import com.valtelin.sdk.bridge.ResultFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.peninksdk.PenInkSDKNative
import com.valtelin.sdk.timeout.runWithDefaultTimeout

class NativeFridaDetector(private val context: Context) : EnvDetectProvider {

    // Falls back to the default result when the native check fails.
    override fun getSignalsProvider(): CheckResult {
        // The timeout bounds how long the native call can block the caller, and an empty options
        // map is passed to it.
        return runWithDefaultTimeout {
            CheckResult("", PenInkSDKNative.cf(context, mapOf()))
        }.getOrDefault(ResultFactory.getFallback())
    }
}
