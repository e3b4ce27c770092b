package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * Signal for the root management apps check with MINIMUM priority. All instances share one Info
 * object.
 */
class RootMgmAppsCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {
    override val name: String
        get() = "checkRootMgmApps"

    override val priority: SignalPriority
        get() = SignalPriority.MINIMUM

    override val info: Info
        get() = defaultResult

    companion object {
        val defaultResult = Info(Fingerprinter.Version.V_101)
    }
}
