package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class PlatformCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {

    override val info: DetectedSignal.Info
    get() = defaultResult
    override val priority: SignalPriority
    get() = SignalPriority.MAXIMUM
    override val name: String
    get() = "checkPlatform"

    companion object {
        /**
         * One instance is shared by all PlatformCheck objects. result hands it out unchanged for
         * any input.
         */
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }

}
