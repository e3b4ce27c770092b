/*
 * Wraps the CheckConfig given to it as a CheckBase for the manufacturer check, with maximum
 * priority and the name checkManufacturer.
 */
package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class ManufacturerCheck(private val value: CheckConfig) : CheckBase<CheckConfig>() {
    companion object {
        /**
         * Built once for the class and shared: getResult and getDefaultResult both return this
         * same instance, whatever CheckConfig the constructor was given.
         */
        private val defaultResult = Config(Fingerprinter.Version.V_101, null)
        fun getDefaultResult(): Config {
            return defaultResult
        }
    }

    override fun getResult(): Config {
        return defaultResult
    }

    override fun getPriority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    override fun getValue(): CheckConfig {
        return value
    }

    override val checkName: String
        get() = "checkManufacturer"
}
