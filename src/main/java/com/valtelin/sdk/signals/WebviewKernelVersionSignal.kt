package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class WebviewKernelVersionSignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
    }

    override val title: String
        get() = "webviewKernelVersion"
    /**
     * Spaces become underscores so the description holds no spaces; for example "1 2 3" turns into
     * "1_2_3".
     */
    override val description: String
        get() = value.replace(" ", "_")
    override val info: VersionInfo
        get() = descriptor
}
