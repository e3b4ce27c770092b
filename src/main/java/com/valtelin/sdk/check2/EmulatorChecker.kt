/*
 * Declares the emulator probes as separate calls that each return a CheckResult, so an
 * implementation answers every probe on its own and a caller collects the verdict strings one by
 * one. skipCheck and skipCheckAlt return a CheckResult too, like the probes.
 */
package com.valtelin.sdk.check2

import com.valtelin.sdk.check.CheckResult

/**
 * The emulator probes, one CheckResult each ("1" emulator detected, "0" not).
 */
interface EmulatorChecker {
    fun checkFingerprint(): CheckResult
    fun checkPkgActivityIntent(): CheckResult
    fun checkBaseband(): CheckResult
    fun checkProduct(): CheckResult
    fun checkBootloader(): CheckResult
    fun skipCheck(): CheckResult
    fun checkPlatform(): CheckResult
    fun checkModel(): CheckResult
    fun checkSensorCount(): CheckResult
    fun checkKernelQemu(): CheckResult
    fun checkHardware(): CheckResult
    fun checkFeatures(): CheckResult
    fun checkBoard(): CheckResult
    fun checkBuildProperties(): CheckResult
    fun checkRootQemu(): CheckResult
    fun skipCheckAlt(): CheckResult
    fun checkManufacturer(): CheckResult
    fun checkSuspectFiles(): CheckResult
    fun checkPkgReceiverIntent(): CheckResult
}
