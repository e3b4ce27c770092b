/*
 * Stores a CheckResult from the constructor and reports it as a DetectedSignal named
 * checkSysFeaturesSupported, with a constant Info built once in the companion.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class SysFeaturesCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value

    override fun getInfo(): DetectedSignal.Info = defaultResult
    /**
     * MINIMUM, the same low priority that SensorCountCheck reports.
     */
    override fun getPriority(): SignalPriority = SignalPriority.MINIMUM
    override fun getName(): String = "checkSysFeaturesSupported"

    companion object {
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }

}
