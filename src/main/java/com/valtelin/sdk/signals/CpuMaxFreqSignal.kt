package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CpuMaxFreqSignal(override val value: Long) : DeviceSignalSpec<Long>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
    }

    override val title: String
        get() = "cpuMaxFreq"
    override val description: String
        get() = value.toString()
    /**
     * Marked removed for every instance; the Long is written in decimal, with a leading minus only
     * when negative.
     */
    override val removed: Boolean
        get() = true
    override val info: VersionInfo
        get() = descriptor
}
