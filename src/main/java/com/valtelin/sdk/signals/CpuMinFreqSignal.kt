package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CpuMinFreqSignal(override val value: Long) : DeviceSignalSpec<Long>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
    }

    override val title: String
        get() = "cpuMinFreq"
    override val description: String
        get() = value.toString()
    /**
     * Hard-coded true for this signal; the Long frequency is still written in base 10, so 300000
     * becomes "300000".
     */
    override val removed: Boolean
        get() = true
    override val info: VersionInfo
        get() = descriptor
}
