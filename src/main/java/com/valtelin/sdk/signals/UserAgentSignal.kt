package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.signalstability

class UserAgentSignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = signalstability(Fingerprinter.Version.V_101, sinceVersion = null, stability = StabilityLevel.OPTIMAL)
    }

    override val title: String
        get() = "userAgent"
    override val description: String
        get() = value
    /**
     * Fixed at true for every instance, so this signal is marked removed regardless of the
     * captured user agent string.
     */
    override val removed: Boolean
        get() = true
    override val info: signalstability
        get() = descriptor
}
