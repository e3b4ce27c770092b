/*
 * Holds a dangerous-properties CheckResult passed in at construction and reports it as a
 * lowest-priority signal named checkDangerousProps, with version 101 Info.
 */
package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter.Version
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class DangerousPropsCheck(
    private val signal: CheckResult,
) : DetectedSignal<CheckResult>() {

    override fun getName() = "checkDangerousProps"

    override fun getPriority() = SignalPriority.MINIMUM

    override fun getInfo(): Info = default

    override fun getValue(): CheckResult = signal

    companion object {
        /**
         * The Info is shared through the companion object, so CheckRegistry reads it without an
         * instance.
         */
        val default: Info = Info(Version.V_101, null)
    }
}
