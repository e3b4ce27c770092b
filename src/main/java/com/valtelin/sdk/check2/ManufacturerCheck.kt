/*
 * Wraps one CheckResult as a detected signal named checkManufacturer at maximum priority, tied to
 * fingerprint version V_101 through one shared Info record.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class ManufacturerCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value

    override fun getInfo(): Info = DEFAULT_CHECK

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getName(): String = "checkManufacturer"

    companion object {
        /**
         * Every instance shares this one Info object, and getDefaultInstance returns it too, so
         * callers can read it before any check exists.
         */
        private val DEFAULT_CHECK = Info(Fingerprinter.Version.V_101)

        fun getDefaultInstance(): Info {
            return DEFAULT_CHECK
        }
    }
}
