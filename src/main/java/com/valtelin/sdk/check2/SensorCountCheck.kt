/*
 * Presents a caller-supplied CheckResult as the DetectedSignal checkSensorCnt; name, priority and
 * info are fixed, independent of the result.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class SensorCountCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultResult
    /**
     * Lowest priority, unlike BootloaderCheck or RootQemuCheck, which return MAXIMUM.
     */
    override fun getPriority(): SignalPriority = SignalPriority.MINIMUM
    override fun getName(): String = "checkSensorCnt"

    companion object{
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
