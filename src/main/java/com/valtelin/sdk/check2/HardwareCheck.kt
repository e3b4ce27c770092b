package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class HardwareCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {
    override val info: DetectedSignal.Info
        get() = defaultSignal

    /**
     * Priority is fixed at MAXIMUM for every instance, whatever hardware() returned. Only value
     * distinguishes one result from another.
     */
    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM

    override val name: String
        get() = "checkHardware"

    companion object {
        val defaultSignal: DetectedSignal.Info = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
