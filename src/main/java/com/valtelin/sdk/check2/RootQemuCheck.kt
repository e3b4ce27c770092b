package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class RootQemuCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {
    /**
     * This is a getter, yet it always yields the same companion instance. input plays no part in
     * it.
     */
    override val info: DetectedSignal.Info
        get() = defaultResult
    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM
    override val name: String
        get() = "checkRootQemu"
    companion object{
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
