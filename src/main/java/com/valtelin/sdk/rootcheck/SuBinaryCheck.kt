/*
 * Wraps a CheckResult as a DetectedSignal named checkSuBinary with MEDIAN priority, returning the
 * stored result unchanged.
 */
package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class SuBinaryCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getName(): String = "checkSuBinary"

    override fun getPriority(): SignalPriority = SignalPriority.MEDIAN

    override fun getInfo(): Info = defaultResult

    companion object {
        /**
         * All instances share this one Info, built from Fingerprinter.Version.V_101.
         */
        val defaultResult = Info(Fingerprinter.Version.V_101)
    }
}
