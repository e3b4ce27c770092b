/*
 * Adapts a precomputed CheckResult to DetectedSignal under the name checkKernelQemu, reporting
 * maximum priority and the V_101 Info.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class KernelQemuCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultSignal

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    /**
     * getName returns a constant, so every KernelQemuCheck reports the same name whatever value it
     * wraps.
     */
    override fun getName(): String = "checkKernelQemu"

    companion object {
        val defaultSignal: DetectedSignal.Info = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
