/*
 * Wraps a string-to-string map as the "envr7" signal with UNIQUE metadata, handing the map to
 * native code to produce its description.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.PenInkSDKNative
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class EnvironmentSignal(private val value: Map<String, String>) : DeviceSignalSpec<Map<String, String>>() {
    override fun getValue(): Map<String, String> = value

    override fun getTitle(): String {
        return "envr7"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        // The description comes entirely from PenInkSDKNative.cosp, called with null first and the
        // wrapped map second; nothing in Kotlin formats the map, so its ordering and encoding are
        // decided by that call.
        return PenInkSDKNative.cosp(null, value)
    }


    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return EnvironmentSignal.meta
        }
    }

}
