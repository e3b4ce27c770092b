package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class Time12Or24Signal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        /**
         * Built once per class and shared by every instance; info returns this same descriptor
         * rather than a new one each time.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)
    }

    override val title: String
        get() = "time12Or24"
    /**
     * The description is the raw value, unchanged; the descriptor below is shared by every
     * instance through the companion object.
     */
    override val description: String
        get() = value
    override val info: VersionInfo
        get() = descriptor
}
