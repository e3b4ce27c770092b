package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DeviceBoardPlatformSignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        /**
         * One descriptor per class, created with the companion object and returned by info for
         * every instance of this signal.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
    }

    override val title: String
        get() = "deviceBoardPlatform"
    override val description: String
        get() = value
    override val info: VersionInfo
        get() = descriptor
}
