/*
 * Both listings return PackageEntry values, which carry only a package name.
 */
package com.valtelin.sdk.device

/**
 * One installed package.
 */
data class PackageEntry(val packageName: String)

/**
 * Installed packages (see [PackageLister]).
 */
interface PackageSource {
    fun getInstalledPackages(): List<PackageEntry>
    fun getSystemPackages(): List<PackageEntry>
}
