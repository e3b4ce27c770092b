/*
 * Builds the Magisk binary and apps signals from a MagiskDetector and hands them to CheckFactory
 * for the requested fingerprint version. Each check's Info is paired with a supplier, so a check
 * is built only when the factory calls that supplier.
 */
package com.valtelin.sdk.magisk

import com.valtelin.sdk.bridge.CheckFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter

class CheckRunner(private val detector: MagiskDetector) {

    /**
     * Reads the detector's properties only on first access and then keeps the result, so one
     * runner does each lookup at most once.
     */
    private val binaryCheckLazy by lazy { MagiskBinaryCheck(detector.buildInfo) }
    private val appsCheckLazy by lazy { MagiskAppsCheck(detector.appInfo) }

    fun getBinaryCheck(): MagiskBinaryCheck {
        return binaryCheckLazy
    }

    fun getAppsCheck(): MagiskAppsCheck {
        return appsCheckLazy
    }

    fun runChecks(version: Fingerprinter.Version): List<DetectedSignal<CheckResult>> {
        // The suppliers are deferred lambdas, so building this list does not run any lookup.
        val informationSuppliers: List<Pair<Info, () -> DetectedSignal<CheckResult>?>> = listOf(
            Pair(MagiskBinaryCheck.getDefaultInstance()) { getBinaryCheck()},
            Pair(MagiskAppsCheck.getDefaultInstance()) { getAppsCheck()}
        )

        // Only V_101 produces signals; any other version returns an empty list, and any null that
        // CheckFactory.create returns is dropped by mapNotNull.
        return when (version) {
            Fingerprinter.Version.V_101 -> informationSuppliers.mapNotNull { (infoRecord, checkFunction) ->
                CheckFactory.create(version, infoRecord, checkFunction)
            }

            else -> emptyList()
        }
    }

}
