/*
 * Contract for four separate dual-app or virtual-space probes, each reported as a CheckResult.
 */
package com.valtelin.sdk.risk

import com.valtelin.sdk.check.CheckResult

/**
 * Dual-app / virtual-space checks.
 */
interface EnvironmentChecks {
    fun checkPrivateFilePath(): CheckResult
    fun checkSameUid(): CheckResult
    fun checkInternalStoragePath(): CheckResult
    fun checkOriginPackage(): CheckResult
}
