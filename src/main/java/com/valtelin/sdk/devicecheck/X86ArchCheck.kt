package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class X86ArchCheck(private val value: CheckConfig) : CheckBase<CheckConfig>() {

    companion object {
        /**
         * One Config lives in the companion, so every instance's getResult returns this same object,
         * built with Version V_101.
         */
        val defaultSignal = CheckBase.Config(
            Fingerprinter.Version.V_101
        )
    }

    override fun getResult(): Config = defaultSignal

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getValue(): CheckConfig = value

    override val checkName: String
        get() = "checkX86Arch"

}
