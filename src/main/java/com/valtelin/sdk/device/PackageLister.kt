/*
 * Lists installed application package names through PackageManager. The result is either every app
 * or only those whose sourceDir contains "/system/". Both getters return an empty list through
 * SafeRunner when the query fails.
 */
package com.valtelin.sdk.device

import android.content.pm.PackageManager
import com.valtelin.sdk.util.SafeRunner

class PackageLister(private val packageManager: PackageManager) : PackageSource {

    override fun getInstalledPackages(): List<PackageEntry> =
        SafeRunner.runSafely { listAllPackages() }.getOrElse { emptyList() }

    override fun getSystemPackages(): List<PackageEntry> =
        SafeRunner.runSafely { listSystemPackages() }.getOrElse { emptyList() }

    private fun listAllPackages(): List<PackageEntry> =
        packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .map { PackageEntry(it.packageName) }

    /**
     * Matching is a plain substring test, so "/system/app/X/X.apk" counts as a system package
     * while an app under /data/app does not.
     */
    private fun listSystemPackages(): List<PackageEntry> =
        packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
            .filter { it.sourceDir.contains("/system/") }
            .map { PackageEntry(it.packageName) }
}
