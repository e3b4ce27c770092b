/*
 * Wraps a package name as the "packageName" signal, returning the string unchanged as its
 * description, with UNIQUE metadata shared by every instance.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class PackageNameSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    override fun getTitle(): String {
        return "packageName"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        return value
    }


    companion object {
        /**
         * Built once with the companion; getDefaultMeta hands out this same object.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return PackageNameSignal.meta
        }
    }

}
