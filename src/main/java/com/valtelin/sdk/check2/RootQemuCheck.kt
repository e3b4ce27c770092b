/*
 * Wraps a supplied CheckResult as the DetectedSignal checkRootQemu at MAXIMUM priority; the result
 * is only stored and returned, never inspected.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class RootQemuCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultResult
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM
    override fun getName(): String = "checkRootQemu"
    companion object{
        /**
         * Shared by every instance through the companion, tagged V_101 with a null second
         * argument.
         */
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
