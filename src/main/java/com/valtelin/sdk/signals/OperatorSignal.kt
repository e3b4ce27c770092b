package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class OperatorSignal(override val value: String) : DeviceSignalSpec<String>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)
    }

    override val title: String
        get() = "operator"
    /**
     * Returned verbatim, so an empty operator string produces an empty description; nothing is
     * substituted or trimmed.
     */
    override val description: String
        get() = value
    override val info: VersionInfo
        get() = descriptor
}
