/*
 * Wraps a baseband string as the "deviceBaseband" signal; value and description are the same
 * unchanged string, and the metadata is one STABLE object shared by every instance.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DeviceBasebandSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    override fun getTitle(): String {
        return "deviceBaseband"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    /**
     * Spaces are kept as they are, unlike DeviceModelSignal, which turns them into underscores.
     */
    override fun getDescription(): String {
        return value
    }


    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)

        fun getDefaultMeta(): VersionInfo {
            return DeviceBasebandSignal.meta
        }
    }

}
