/*
 * Wraps a CheckResult as a DetectedSignal named checkSuExists with MAXIMUM priority, returning the
 * stored result unchanged.
 */
package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class SuExistsCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getName(): String = "checkSuExists"

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getInfo(): Info = defaultResult

    companion object {
        /**
         * All instances share this one Info, built from Fingerprinter.Version.V_101.
         */
        val defaultResult = Info(Fingerprinter.Version.V_101)
    }
}
