/*
 * Turns the values a RootDetector exposes into eight root-check signals and assembles them for a
 * requested version. Each check is a lazy property, and getChecks hands CheckFactory.create the
 * version, the check's companion Info and a lambda that reads that property. As a result, a check
 * object, and the detector read behind it, is built only when its lambda first runs. Only version
 * 101 yields checks, and any other version gets an empty list.
 */
package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.bridge.CheckFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter.Version

internal class CheckRegistry(
    private val rootDetector: RootDetector,
) {
    /**
     * Each property reads its detector value once, on first access, and caches the check, so
     * repeated getChecks calls share these instances.
     */
    val rootMgmAppsCheck by lazy {
        RootMgmAppsCheck(rootDetector.rootMgmAppsValue)
    }

    val potDangerousAppsCheck by lazy {
        PotDangerousAppsCheck(rootDetector.potDangerousAppsValue)
    }

    val buildTagsCheck by lazy {
        BuildTagsCheck(rootDetector.buildTagsValue)
    }

    val dangerousPropsCheck by lazy {
        DangerousPropsCheck(rootDetector.dangerousPropsValue)
    }

    val busyBoxCheck by lazy {
        BusyBoxCheck(rootDetector.busyBoxValue)
    }

    val suBinaryCheck by lazy {
        SuBinaryCheck(rootDetector.suBinaryValue)
    }

    val suExistsCheck by lazy {
        SuExistsCheck(rootDetector.suExistsValue)
    }

    val sysPathPermissionsCheck by lazy {
        SysPathPermissionsCheck(rootDetector.sysPathValue)
    }

    fun getChecks(
        version: Version
    ): List<DetectedSignal<CheckResult>> {
        return when (version) {
            // List order follows the order written here. mapNotNull drops any entry for which
            // create returned null, so the result can hold fewer than eight checks, for example
            // seven if one entry is null.
            Version.V_101 -> listOf(
                CheckFactory.create(
                    version,
                    info = RootMgmAppsCheck.defaultResult
                ) { rootMgmAppsCheck },

                CheckFactory.create(
                    version,
                    info = PotDangerousAppsCheck.default
                ) { potDangerousAppsCheck },

                CheckFactory.create(
                    version,
                    info = BuildTagsCheck.default
                ) { buildTagsCheck },

                CheckFactory.create(
                    version,
                    info = DangerousPropsCheck.default
                ) { dangerousPropsCheck },

                CheckFactory.create(
                    version,
                    info = BusyBoxCheck.default
                ) { busyBoxCheck },

                CheckFactory.create(
                    version,
                    info = SuBinaryCheck.defaultResult
                ) { suBinaryCheck },

                CheckFactory.create(
                    version,
                    info = SuExistsCheck.defaultResult
                ) { suExistsCheck },

                CheckFactory.create(
                    version,
                    info = SysPathPermissionsCheck.default
                ) { sysPathPermissionsCheck },
            ).mapNotNull { it }

            else -> emptyList()
        }
    }
}
