package com.valtelin.sdk.signals

import com.valtelin.sdk.device.CameraInfo
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CameraInfoSignal(override val value: List<CameraInfo>) : DeviceSignalSpec<List<CameraInfo>>() {
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override val title: String
        get() = "cameraInfo"
    /**
     * Appends id, facing and orientation per camera with no separators; id "0", facing 1 and
     * orientation 90 give "0190", and an empty list gives an empty description.
     */
    override val description: String
        get() = buildString { value.forEach { append(it.id).append(it.facing).append(it.orientation) } }
    override val removed: Boolean
        get() = true
    override val info: VersionInfo
        get() = descriptor
}
