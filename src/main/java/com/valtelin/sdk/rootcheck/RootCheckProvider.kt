/*
 * Contract for eight independent root probes; RootDetector exposes each through a getter, so a
 * probe runs again every time that getter is read.
 */
package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult

/**
 * The root probes, one CheckResult each ("1" detected).
 */
internal interface RootCheckProvider {
    fun checkSuBinary(): CheckResult
    fun checkWhichSu(): CheckResult
    fun checkRootPaths(): CheckResult
    fun checkSuPaths(): CheckResult
    fun checkBuildTags(): CheckResult
    fun checkRwMounts(): CheckResult
    fun checkSuspiciousProps(): CheckResult
    fun checkBusybox(): CheckResult
}
