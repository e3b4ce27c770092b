/*
 * Carries the CheckConfig for the platform check, named checkPlatform, at maximum priority. Its
 * result is the companion's shared default, unrelated to the stored value.
 */
package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class PlatformCheck(private val value: CheckConfig) : CheckBase<CheckConfig>() {
    companion object {
        /**
         * Created once and shared. Both the instance getResult and the companion getDefaultResult
         * hand back this identical object.
         */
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

    public override fun getValue(): CheckConfig {
        return value
    }

    public override val checkName: String
        get() = "checkPlatform"
}
