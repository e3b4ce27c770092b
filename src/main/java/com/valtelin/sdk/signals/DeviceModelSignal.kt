/*
 * Wraps a model string as the "deviceModel" signal with STABLE metadata, rewriting spaces in its
 * description and flagging itself as removed.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DeviceModelSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value

    override fun getTitle(): String {
        return "deviceModel"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        // Only the space character is replaced, so "Pixel 7 Pro" becomes "Pixel_7_Pro" while
        // getValue still returns the original; tabs are left alone.
        return value.replace(" ", "_")
    }


    /**
     * Overridden to true, so this signal reports itself removed while still carrying its value.
     */
    override fun isRemoved(): Boolean {
        return true
    }

    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)

        fun getDefaultMeta(): VersionInfo {
            return DeviceModelSignal.meta
        }
    }

}
