package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * Signal for the su binary check with MEDIAN priority. Every instance returns the one shared Info.
 */
class SuBinaryCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {
    override val name: String
        get() = "checkSuBinary"

    override val priority: SignalPriority
        get() = SignalPriority.MEDIAN

    override val info: Info
        get() = defaultResult

    companion object {
        val defaultResult = Info(Fingerprinter.Version.V_101)
    }
}
