/*
 * Wraps a fixed check result as a detected signal named checkFridaSignal, with maximum priority
 * and shared info tied to version V_101.
 */
package com.valtelin.sdk.fridacheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class FridaSignalCheck(private val result: CheckResult): DetectedSignal<CheckResult>() {

    override fun getInfo(): Info = fallbackInfo
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM
    override fun getValue(): CheckResult = result
    override fun getName(): String = "checkFridaSignal"

    companion object Factory {
        /**
         * One Info instance is shared by every check and created when the companion object is
         * first loaded.
         */
        val fallbackInfo: Info = Info(Fingerprinter.Version.V_101, null)
    }
}
