/*
 * Wraps a version string as the "gpServiceVersion" signal with OPTIMAL metadata, replacing spaces
 * in its description.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class GpServiceVersionSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value

    override fun getTitle(): String {
        return "gpServiceVersion"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        // Each space becomes an underscore, so "24.1 (100)" is described as "24.1_(100)"; getValue
        // still returns the original string.
        return value.replace(" ", "_")
    }


    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)

        fun getDefaultMeta(): VersionInfo {
            return GpServiceVersionSignal.meta
        }
    }

}
