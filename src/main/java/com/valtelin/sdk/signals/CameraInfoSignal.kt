/*
 * Wraps a list of CameraInfo entries as a signal titled cameraInfo, which reports isRemoved as
 * true and carries a STABLE descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.device.CameraInfo
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CameraInfoSignal(private val value: List<CameraInfo>) : DeviceSignalSpec<List<CameraInfo>>() {
    override fun getValue(): List<CameraInfo> = value
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override fun getTitle(): String = "cameraInfo"
    /**
     * Each camera's id, facing and orientation are appended in list order with no separators. A
     * camera with id 0, facing 1 and orientation 90 adds "0190", and an empty list gives an empty
     * string.
     */
    override fun getDescription(): String = buildString { value.forEach { append(it.id).append(it.facing).append(it.orientation) } }
    override fun isRemoved(): Boolean = true
    override fun getInfo(): VersionInfo = descriptor
}
