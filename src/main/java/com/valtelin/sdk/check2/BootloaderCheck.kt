package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * Same shape as BaseBandCheck: a constant MAXIMUM priority, a fixed name, and a shared V_101
 * result that ignores input.
 */
class BootloaderCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {
    override val info: DetectedSignal.Info
        get() = defaultResult
    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM
    override val name: String
        get() = "checkBootloader"

    companion object {
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
