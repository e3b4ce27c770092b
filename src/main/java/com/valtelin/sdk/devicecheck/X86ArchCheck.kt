package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class X86ArchCheck(override val context: CheckConfig) : CheckBase<CheckConfig>() {

    companion object {
        /**
         * One Config lives in the companion, so every instance's default returns this same object,
         * built with Version V_101.
         */
        val defaultSignal = CheckBase.Config(
            Fingerprinter.Version.V_101
        )
    }

    override val default: Config
        get() = defaultSignal

    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM

    override fun checkName() = "checkX86Arch"

}
