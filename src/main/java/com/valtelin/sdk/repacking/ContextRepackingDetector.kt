/*
 * Runs the native repacking probe on the given Context under the default timeout and wraps its
 * output in a CheckResult for RepackingCheckFactory to consume.
 */
package com.valtelin.sdk.repacking

import android.content.Context
import com.valtelin.sdk.bridge.ResultFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.peninksdk.PenInkSDKNative
import com.valtelin.sdk.timeout.runWithDefaultTimeout

internal class ContextRepackingDetector(
    private val context: Context,
) : RepackingDetector {
    /**
     * If the timed call yields no value, ResultFactory.defaultResult is returned instead.
     */
    override fun detect(): CheckResult = runWithDefaultTimeout {
        CheckResult("", PenInkSDKNative.crep(context, emptyMap()))
    }.getOrDefault(ResultFactory.defaultResult)
}
