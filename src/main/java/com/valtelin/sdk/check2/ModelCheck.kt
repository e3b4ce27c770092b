/*
 * Holds a CheckResult supplied at construction, as CheckRegistry does from checkModel, and reports
 * it as the checkModel signal with maximum priority.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class ModelCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultSignal

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getName(): String = "checkModel"

    companion object {
        /**
         * This Info pairs V_101 with null; buildChecks uses it to key modelCheck and only passes
         * it to CheckFactory when the requested version is V_101.
         */
        val defaultSignal: DetectedSignal.Info = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
