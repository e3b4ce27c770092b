package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class TotalStorageSignal(override val value: Long) : DeviceSignalSpec<Long>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override val title: String
        get() = "totalStorage"
    override val description: String
        get() = value.toString()
    /**
     * Always true for this signal, whatever value holds; description still writes the Long in
     * decimal, so 1024 becomes "1024".
     */
    override val removed: Boolean
        get() = true
    override val info: VersionInfo
        get() = descriptor
}
