package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.signalstability

class BatterySignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = signalstability(Fingerprinter.Version.V_101, sinceVersion = null, stability = StabilityLevel.UNIQUE)
    }

    override val title: String
        get() = "battery"
    /**
     * Passes value through untouched, so an empty string yields an empty description rather than a
     * placeholder.
     */
    override val description: String
        get() = value
    override val info: signalstability
        get() = descriptor
}
