package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class UserAgentSignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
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
    override val info: VersionInfo
        get() = descriptor
}
