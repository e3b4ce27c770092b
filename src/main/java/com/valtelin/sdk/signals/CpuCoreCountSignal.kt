package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CpuCoreCountSignal(override val value: Int) : DeviceSignalSpec<Int>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override val title: String
        get() = "cpuCoreCnt"
    override val description: String
        get() = value.toString()
    /**
     * Always true here; description is the decimal count, so eight cores give "8" and zero gives
     * "0".
     */
    override val removed: Boolean
        get() = true
    override val info: VersionInfo
        get() = descriptor
}
