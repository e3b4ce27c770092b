/*
 * Exposes a CheckResult given to the constructor as a DetectedSignal called checkPlatform;
 * priority, name and info are constants independent of that result.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class PlatformCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value

    override fun getInfo(): DetectedSignal.Info = defaultResult
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM
    override fun getName(): String = "checkPlatform"

    companion object {
        /**
         * Single Info object reused by all instances, carrying V_101 and null.
         */
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }

}
