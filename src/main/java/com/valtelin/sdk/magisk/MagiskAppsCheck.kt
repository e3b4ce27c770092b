/*
 * Wraps one CheckResult as a detected signal named checkMagiskApps at maximum priority, with its
 * Info record bound to fingerprint version V_101.
 */
package com.valtelin.sdk.magisk

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class MagiskAppsCheck( private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value

    override fun getInfo(): Info = DEFAULT_CHECK

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getName(): String = "checkMagiskApps"

    companion object {
        /**
         * This one Info record is shared by all instances and is what CheckRunner pairs with the
         * apps supplier before any check is built.
         */
        private val DEFAULT_CHECK = Info(Fingerprinter.Version.V_101)

        fun getDefaultInstance(): Info {
            return DEFAULT_CHECK
        }
    }

}
