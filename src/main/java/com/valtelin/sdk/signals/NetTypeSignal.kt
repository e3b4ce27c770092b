package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.signalstability

class NetTypeSignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = signalstability(Fingerprinter.Version.V_101, sinceVersion = null, stability = StabilityLevel.UNIQUE)
    }

    override val title: String
        get() = "netType"
    /**
     * toString on a String returns the same text, so the description always equals value exactly,
     * empty included.
     */
    override val description: String
        get() = value.toString()
    override val info: signalstability
        get() = descriptor
}
