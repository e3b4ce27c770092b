/*
 * Renames the provider's probes to the property names the signal registry reads; nothing is
 * cached, so every property read repeats its probe's full work.
 */
package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult

/**
 * Names each probe of [checker] after the signal [CheckRegistry] builds from it. Each value runs
 * its probe when read.
 */
internal class RootDetector(private val checker: RootCheckProvider) {
    /**
     * The pairing follows these getters, not the words: rootMgmAppsValue runs checkRootPaths,
     * potDangerousAppsValue runs checkSuPaths, sysPathValue runs checkRwMounts.
     */
    val rootMgmAppsValue: CheckResult get() = checker.checkRootPaths()
    val potDangerousAppsValue: CheckResult get() = checker.checkSuPaths()
    val buildTagsValue: CheckResult get() = checker.checkBuildTags()
    val dangerousPropsValue: CheckResult get() = checker.checkSuspiciousProps()
    val busyBoxValue: CheckResult get() = checker.checkBusybox()
    val suBinaryValue: CheckResult get() = checker.checkSuBinary()
    val suExistsValue: CheckResult get() = checker.checkWhichSu()
    val sysPathValue: CheckResult get() = checker.checkRwMounts()
}
