/*
 * Wraps one hardware string as the "buildHardware" signal, returning the string unchanged as its
 * description, with one STABLE metadata object shared by every instance.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class BuildHardwareSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    override fun getTitle(): String {
        return "buildHardware"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        return value
    }


    companion object {
        /**
         * Created once for the class, so getInfo on any instance and getDefaultMeta return this
         * same object.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)

        fun getDefaultMeta(): VersionInfo {
            return BuildHardwareSignal.meta
        }
    }

}
