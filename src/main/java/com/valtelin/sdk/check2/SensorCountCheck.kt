package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class SensorCountCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {
    override val info: DetectedSignal.Info
        get() = defaultResult
    /**
     * Priority is MINIMUM, as in SysFeaturesCheck. result returns the one shared defaultResult
     * instance, whatever input contains.
     */
    override val priority: SignalPriority
        get() = SignalPriority.MINIMUM
    override val name: String
        get() = "checkSensorCnt"

    companion object{
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
