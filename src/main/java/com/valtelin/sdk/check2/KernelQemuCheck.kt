package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class KernelQemuCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {
    override val info: DetectedSignal.Info
        get() = defaultSignal

    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM

    /**
     * checkName is a constant string, so every KernelQemuCheck reports the same name whatever its
     * value holds.
     */
    override val name: String
        get() = "checkKernelQemu"

    companion object {
        val defaultSignal: DetectedSignal.Info = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
