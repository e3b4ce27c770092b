/*
 * Holds a caller-supplied CheckResult and exposes it as a DetectedSignal named checkBootloader,
 * always ranked MAXIMUM priority.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class BootloaderCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultResult
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM
    override fun getName(): String = "checkBootloader"

    companion object {
        /**
         * Companion value built once per class; each getInfo call returns this same instance,
         * which has a null second argument.
         */
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
