package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class SysFeaturesCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {

    override val info: DetectedSignal.Info
    get() = defaultResult
    /**
     * Priority is fixed at MINIMUM, as in SensorCountCheck. Every other check in this package
     * reports MAXIMUM.
     */
    override val priority: SignalPriority
    get() = SignalPriority.MINIMUM
    override val name: String
    get() = "checkSysFeaturesSupported"

    companion object {
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }

}
