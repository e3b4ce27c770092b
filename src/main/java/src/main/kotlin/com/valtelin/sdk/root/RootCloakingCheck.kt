/*
 * Describes the checkRootCloakingApps signal at MEDIAN priority. The constructor's CheckConfig
 * becomes input, and result returns the one companion Config built with
 * Fingerprinter.Version.V_101, the same object for all instances.
 */
package com.valtelin.sdk.root

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class RootCloakingCheck(value: CheckConfig) : CheckBase<CheckConfig>() {
    override val checkName: String = "checkRootCloakingApps"

    override val priority: SignalPriority = SignalPriority.MEDIAN

    override val result: CheckBase.Config get() = defaultResult

    override val input: CheckConfig = value

    companion object {
        val defaultResult = CheckBase.Config(Fingerprinter.Version.V_101)
    }
}
