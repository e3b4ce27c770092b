/*
 * Carries an externally computed CheckResult as a DetectedSignal with the fixed name
 * checkPkgReceiverIntentFilter and MAXIMUM priority.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class PkgReceiverIntentFilterCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultResult
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM
    override fun getName(): String = "checkPkgReceiverIntentFilter"
    companion object{
        /**
         * Initialized with the companion, so every instance shares this Info, marked V_101 with no
         * second value.
         */
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
