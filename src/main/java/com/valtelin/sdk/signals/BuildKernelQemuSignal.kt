/*
 * Wraps a string as the "buildKernelQemu" signal, passing it through unchanged as the description,
 * with metadata marked OPTIMAL rather than STABLE.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class BuildKernelQemuSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value

    override fun getTitle(): String {
        return "buildKernelQemu"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        return value
    }


    companion object {
        /**
         * Shared by all instances; getDefaultMeta exposes it without needing a signal to be built
         * first.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)

        fun getDefaultMeta(): VersionInfo {
            return BuildKernelQemuSignal.meta
        }
    }

}
