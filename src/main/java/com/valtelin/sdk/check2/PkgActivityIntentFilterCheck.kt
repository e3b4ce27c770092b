package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * input is stored but never read here, so result always returns the single shared defaultResult
 * instance.
 */
class PkgActivityIntentFilterCheck(override val input: CheckResult) : DetectedSignal<CheckResult>() {

    override val result: DetectedSignal.Info
    get() = defaultResult
    override val priority: SignalPriority
    get() = SignalPriority.MAXIMUM
    override val checkName: String
    get() = "checkPkgActivityIntentFilter"

    companion object {
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }

}
