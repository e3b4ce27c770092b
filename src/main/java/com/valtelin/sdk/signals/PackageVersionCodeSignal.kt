/*
 * Carries a version code as the "packageVersionCode" signal; the code is held as a String, not a
 * number, and is passed through unchanged as the description.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class PackageVersionCodeSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    override fun getTitle(): String {
        return "packageVersionCode"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        return value
    }


    companion object {
        /**
         * UNIQUE, like the package name and version name signals.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return PackageVersionCodeSignal.meta
        }
    }

}
