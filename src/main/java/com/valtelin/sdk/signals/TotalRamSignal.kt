package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class TotalRamSignal(override val value: Long) : DeviceSignalSpec<Long>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override val title: String
        get() = "totalRam"
    override val description: String
        get() = value.toString()
    /**
     * Fixed true for all instances; description writes the Long in base 10, so 4096 yields "4096"
     * with no unit suffix.
     */
    override val removed: Boolean
        get() = true
    override val info: VersionInfo
        get() = descriptor
}
