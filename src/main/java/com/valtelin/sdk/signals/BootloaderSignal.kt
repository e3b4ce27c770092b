package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class BootloaderSignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override val title: String
        get() = "bootloader"
    /**
     * Returns the stored value as is; unlike the webview signal, no spaces or other characters are
     * rewritten here.
     */
    override val description: String
        get() = value
    override val info: VersionInfo
        get() = descriptor
}
