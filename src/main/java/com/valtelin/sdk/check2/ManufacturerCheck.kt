package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class ManufacturerCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {

    override val info: Info
        get() = DEFAULT_CHECK

    /**
     * Reported at MAXIMUM priority, whatever the CheckResult holds.
     */
    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM

    override val name: String
        get() = "checkManufacturer"

    companion object {
        /**
         * The same Info instance tied to V_101 is shared by every ManufacturerCheck and returned
         * by getDefaultInstance.
         */
        private val DEFAULT_CHECK = Info(Fingerprinter.Version.V_101)

        fun getDefaultInstance(): Info {
            return DEFAULT_CHECK
        }
    }
}
