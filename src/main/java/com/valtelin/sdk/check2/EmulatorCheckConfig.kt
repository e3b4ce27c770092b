/*
 * Wraps a CheckResult as a DetectedSignal named checkEmulatorPkgs at maximum priority, and every
 * instance reports the shared companion info.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class EmulatorCheckConfig(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value

    override fun getInfo(): DetectedSignal.Info = defaultValue

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getName(): String = "checkEmulatorPkgs"

    companion object {
        /**
         * Initialized once with the companion and shared by all instances: version V_101 with a
         * null second argument.
         */
        val defaultValue: DetectedSignal.Info =
            DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
