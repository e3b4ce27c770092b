/*
 * Wraps an already computed CheckResult as a DetectedSignal named checkBoard, reporting maximum
 * priority and one shared Info for V_101.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class BoardCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value
    override fun getInfo(): DetectedSignal.Info = defaultSignal

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getName(): String = "checkBoard"

    companion object {
        /**
         * There is one Info per class; every instance returns it from getInfo, and CheckRegistry
         * uses it as the key for the boardCheck entry.
         */
        val defaultSignal: DetectedSignal.Info = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }
}
