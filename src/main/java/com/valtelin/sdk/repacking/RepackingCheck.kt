/*
 * Wraps a repacking CheckResult that was computed before construction as a maximum-priority signal
 * named checkRepackingSignal, with version 101 Info, and returns that result unchanged.
 */
package com.valtelin.sdk.repacking

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter.Version
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class RepackingCheck(
    private val signal: CheckResult,
) : DetectedSignal<CheckResult>() {

    override fun getName() = "checkRepackingSignal"

    override fun getPriority() = SignalPriority.MAXIMUM

    override fun getInfo(): Info = default

    override fun getValue(): CheckResult = signal


    companion object {
        /**
         * One Info object is shared by every instance and can be read without constructing a
         * check.
         */
        val default: Info = Info(Version.V_101, null)
    }
}
