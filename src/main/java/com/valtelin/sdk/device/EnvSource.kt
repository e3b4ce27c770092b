/*
 * Versions and the device value come as plain strings; file checks come as lists of FileTimes and
 * FileHash records.
 */
package com.valtelin.sdk.device

/**
 * App environment facts for the fingerprint signals (see [EnvironmentProbe]).
 */
interface EnvSource {
    fun getPlayServicesVersion(): String
    fun getPlayStoreVersion(): String
    fun getDeviceValue(): String
    fun getInstalledAppFlags(): Map<String, String>
    fun getFileStats(): List<FileTimes>
    fun getFileHashes(): List<FileHash>
}
