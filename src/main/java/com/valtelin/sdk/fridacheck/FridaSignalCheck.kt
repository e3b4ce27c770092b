package com.valtelin.sdk.fridacheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * Only wraps a result produced elsewhere; no detection runs here.
 */
class FridaSignalCheck(private val result: CheckResult): DetectedSignal<CheckResult>() {

    /**
     * Every instance shares one Info tied to V_101, the only version the provider returns it for.
     */
    override val info: Info = fallbackInfo
    override val priority: SignalPriority = SignalPriority.MAXIMUM
    override val value: CheckResult = result
    override val name: String = "checkFridaSignal"

    companion object Factory {
        val fallbackInfo: Info = Info(Fingerprinter.Version.V_101, null)
    }
}
