package com.valtelin.sdk.risk

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * Signal for the private files path result, with MAXIMUM priority.
 */
class PrivateFilePathCheck(override val value: CheckResult) : DetectedSignal<CheckResult>() {

    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM

    override val name: String
        get() = "checkPrivateFilePath"

    override val info: Info
        get() = defaultDescriptor

    companion object {
        /**
         * One shared descriptor, so the registry and every instance report the same Info.
         */
        private val descriptor = Info(Fingerprinter.Version.V_101, null)
        val defaultDescriptor: Info
            get() = descriptor
    }
}
