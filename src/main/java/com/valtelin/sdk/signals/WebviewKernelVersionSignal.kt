package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.signalstability

class WebviewKernelVersionSignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = signalstability(Fingerprinter.Version.V_101, sinceVersion = null, stability = StabilityLevel.OPTIMAL)
    }

    override val title: String
        get() = "webviewKernelVersion"
    /**
     * Spaces become underscores so the description holds no spaces; for example "1 2 3" turns into
     * "1_2_3".
     */
    override val description: String
        get() = value.replace(" ", "_")
    override val info: signalstability
        get() = descriptor
}
