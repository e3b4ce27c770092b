/*
 * Supplies the two CheckResults that the Magisk checks wrap. One comes from a system property
 * lookup against EmulatorConfig names and values, and the other from an app lookup that uses the
 * Context. Each runs under the default timeout.
 */
package com.valtelin.sdk.magisk

import android.content.Context
import com.valtelin.sdk.system.SystemPropertyAccess
import com.valtelin.sdk.config.EmulatorConfig
import com.valtelin.sdk.bridge.ResultFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.timeout.runWithDefaultTimeout

class MagiskDetectorImpl(private val context: Context) : MagiskDetector {

    // Both lookups fall back to the failure result if they do not succeed.
    override val buildInfo: CheckResult
        get() = runWithDefaultTimeout {
            // A getter with no backing field, so every read runs the lookup again; CheckRunner's
            // lazy delegate is what limits this to one read.
            val (isDetected, rawData) = SystemPropertyAccess.lookup(
                EmulatorConfig.names.toList(),
                EmulatorConfig.values.toMutableList()
            )
            CheckResult(isDetected, rawData)
        }.getOrElse {
            ResultFactory.getFailureResult()
        }
    override val appInfo: CheckResult
        get() = runWithDefaultTimeout {
            // Looks up apps through the Context against the list from EmulatorConfig.defaults().
            val (isDetected, rawData) = SystemPropertyAccess.lookupApps(
                context,
                EmulatorConfig.defaults().toList()
            )
            CheckResult(isDetected, rawData)
        }.getOrElse {
            ResultFactory.getFailureResult()
        }

}
