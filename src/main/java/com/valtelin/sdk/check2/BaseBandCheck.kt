/*
 * Wraps a CheckResult produced elsewhere as a DetectedSignal named checkBaseBand with MAXIMUM
 * priority; the class performs no check itself.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class BaseBandCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultResult
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM
    override fun getName(): String = "checkBaseBand"

    companion object {
        /**
         * Created once, so all instances return this same Info object tagged V_101.
         */
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
