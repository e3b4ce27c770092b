/*
 * Adapts a CheckResult passed in at construction into a DetectedSignal reported as
 * checkPkgActivityIntentFilter with MAXIMUM priority; getValue hands back that object unchanged.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class PkgActivityIntentFilterCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value

    override fun getInfo(): DetectedSignal.Info = defaultResult
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM
    override fun getName(): String = "checkPkgActivityIntentFilter"

    companion object {
        /**
         * One Info per class, reused by every instance's getInfo, so no new object is allocated
         * per call.
         */
        val defaultResult = DetectedSignal.Info(Fingerprinter.Version.V_101, null)
    }

}
