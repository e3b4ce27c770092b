package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class PlatformCheck(override val input: CheckResult) : DetectedSignal<CheckResult>() {

    override val result: DetectedSignal.Info
    get() = defaultResult
    override val priority: SignalPriority
    get() = SignalPriority.MAXIMUM
    override val checkName: String
    get() = "checkPlatform"

    companion object {
        /**
         * One instance is shared by all PlatformCheck objects. result hands it out unchanged for
         * any input.
         */
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }

}
