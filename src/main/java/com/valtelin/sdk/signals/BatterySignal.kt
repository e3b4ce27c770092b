package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class BatterySignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)
    }

    override val title: String
        get() = "battery"
    /**
     * Passes value through untouched, so an empty string yields an empty description rather than a
     * placeholder.
     */
    override val description: String
        get() = value
    override val info: VersionInfo
        get() = descriptor
}
