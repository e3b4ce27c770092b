package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * Signal for the su existence check with MAXIMUM priority. Every instance returns the shared Info.
 */
class SuExistsCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {
    override val name: String
        get() = "checkSuExists"

    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM

    override val info: Info
        get() = defaultResult

    companion object {
        val defaultResult = Info(Fingerprinter.Version.V_101)
    }
}
