package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class BatteryFullCapacitySignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override val title: String
        get() = "batteryFullCapacity"
    override val description: String
        get() = value
    /**
     * Always true, independent of value; the capacity string itself goes to description without
     * parsing or unit conversion.
     */
    override val removed: Boolean
        get() = true
    override val info: VersionInfo
        get() = descriptor
}
