/*
 * Wraps a version string as the "gpStoreVersion" signal, built like GpServiceVersionSignal:
 * OPTIMAL metadata and spaces replaced in the description.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class GpStoreVersionSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value

    override fun getTitle(): String {
        return "gpStoreVersion"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        // "1 2 3" is described as "1_2_3"; only the description changes, and the stored value
        // keeps its spaces.
        return value.replace(" ", "_")
    }


    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)

        fun getDefaultMeta(): VersionInfo {
            return GpStoreVersionSignal.meta
        }
    }

}
