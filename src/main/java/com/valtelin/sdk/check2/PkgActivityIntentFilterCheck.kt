package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * input is stored but never read here, so result always returns the single shared defaultResult
 * instance.
 */
class PkgActivityIntentFilterCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {

    override val info: DetectedSignal.Info
    get() = defaultResult
    override val priority: SignalPriority
    get() = SignalPriority.MAXIMUM
    override val name: String
    get() = "checkPkgActivityIntentFilter"

    companion object {
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }

}
