/*
 * Carries a CheckResult computed before construction and returns it as is through getValue as the
 * checkFingerprint signal at maximum priority.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class FingerprintCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultSignal

    /**
     * Priority, name and Info are fixed for the class, so instances differ only in the wrapped
     * value.
     */
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getName(): String = "checkFingerprint"

    companion object {
        val defaultSignal: DetectedSignal.Info = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
