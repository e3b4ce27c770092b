/*
 * Signal wrapping the internal-storage-path CheckResult at maximum priority under a fixed name,
 * with one companion-held V_101 descriptor shared by every instance and readable by the registry
 * without an instance.
 */
package com.valtelin.sdk.risk

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class StoragePathCheck(private val value: CheckResult) : DetectedSignal<CheckResult>() {
    override fun getValue(): CheckResult = value

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getName(): String = "checkStoragePath"

    override fun getInfo(): Info = defaultDescriptor

    companion object {
        private val descriptor = Info(Fingerprinter.Version.V_101, null)
        val defaultDescriptor: Info
            get() = descriptor
    }
}
