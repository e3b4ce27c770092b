/*
 * Holds a CheckConfig for the network-operator check at maximum priority, named
 * checkNetworkOperator, and always reports the shared default result.
 */
package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

/**
 * The base type argument is CheckConfig?, so getValue declares a nullable return even though the
 * constructor only accepts a non-null CheckConfig.
 */
internal class NetworkOperatorCheck(private val value: CheckConfig) : CheckBase<CheckConfig?>() {
    companion object {
        private val defaultResult = Config(Fingerprinter.Version.V_101, null)
        fun getDefaultResult(): Config {
            return defaultResult
        }
    }

    public override fun getResult(): Config {
        return defaultResult
    }

    public override fun getPriority(): SignalPriority {
        return SignalPriority.MAXIMUM
    }

    public override fun getValue(): CheckConfig? {
        return value
    }

    public override val checkName: String
        get() = "checkNetworkOperator"
}
