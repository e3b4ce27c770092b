/*
 * Wraps a version name as the "packageVersionName" signal with UNIQUE metadata, returning it
 * verbatim as the description.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class PackageVersionNameSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    override fun getTitle(): String {
        return "packageVersionName"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        // Unlike GpServiceVersionSignal and GpStoreVersionSignal, spaces are not replaced here, so
        // a name containing spaces is described with them intact.
        return value
    }


    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return PackageVersionNameSignal.meta
        }
    }

}
