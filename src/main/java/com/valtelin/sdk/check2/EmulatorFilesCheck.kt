/*
 * Presents a CheckResult produced elsewhere as the checkEmulatorFiles signal, with maximum
 * priority and a fixed Info for V_101.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class EmulatorFilesCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultSignal

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getName(): String = "checkEmulatorFiles"

    companion object {
        /**
         * The Info, with its null second argument, is shared by all instances, and CheckRegistry
         * uses this value as the key for emulatorFilesCheck.
         */
        val defaultSignal: DetectedSignal.Info = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
