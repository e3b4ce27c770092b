/*
 * Runs four environment checks against the app's Context and reports each as a CheckConfig of a
 * message and a "1" (flagged) or "0" flag. Each public method runs its private detector through
 * SafeRunner and falls back to DetectionDefaults.defaultResult() if the runner yields no value;
 * only the storage-path check uses runWithTimeout. The detectors inspect the process uid via shell
 * commands, installed packages, and the files directory path.
 */
package com.valtelin.sdk.envcheck

import android.content.Context
import android.content.pm.PackageInfo
import com.valtelin.sdk.detection.DetectionDefaults
import com.valtelin.sdk.util.SafeRunner
import com.valtelin.sdk.common.utils.ShellUtils
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.version.EmulatorSignatures
import java.io.File
import java.util.Locale

class EnvironmentChecker(private val context: Context) : SecurityChecker {

    override fun checkSharedUid(): CheckConfig =
        SafeRunner.runSafely { detectSharedUid() }.getOrDefault(DetectionDefaults.defaultResult())

    override fun checkOriginPackageName(): CheckConfig =
        SafeRunner.runSafely { detectOriginPackageName() }.getOrDefault(DetectionDefaults.defaultResult())

    override fun checkPrivateFilePath(): CheckConfig =
        SafeRunner.runSafely { detectPrivateFilePath() }.getOrDefault(DetectionDefaults.defaultResult())

    override fun checkInternalStoragePath(): CheckConfig =
        SafeRunner.runWithTimeout { detectInternalStoragePath() }.getOrDefault(DetectionDefaults.defaultResult())

    /**
     * Counts ps lines that contain this process's uid name and whose last column names an existing
     * /data/data directory. More than one match means another package shares the uid, giving "1".
     */
    private fun detectSharedUid(): CheckConfig {
        val uid = readUid()
        if (uid.isNullOrEmpty()) {
            return CheckConfig("No uid", "0")
        }

        val psOutput = ShellUtils.exec("ps", false).output ?: return CheckConfig("No uid", "0")
        val lines = psOutput.split("\n".toRegex()).dropLastWhile { it.isEmpty() }
        if (lines.isEmpty()) {
            return CheckConfig("No uid", "0")
        }

        var sameUidCount = 0
        for (line in lines) {
            if (line.contains(uid)) {
                val lastSpace = line.lastIndexOf(" ")
                // Takes the text after the last space as a package name; with no space, or one at
                // index 0, the whole line is used.
                val fields = line.substring(if (lastSpace <= 0) 0 else lastSpace + 1)
                val dataPath = String.format("/data/data/%s", fields, Locale.ROOT)
                val dataDir = File(dataPath)
                if (dataDir.exists()) {
                    sameUidCount++
                }
            }
        }

        return if (sameUidCount > 1) CheckConfig("Has same uid with other package", "1")
        else CheckConfig("No same uid with other package", "0")
    }

    /**
     * Reads /proc/self/cgroup and takes the text between the last "uid" and the last "/pid" (or
     * the end). For example, "uid_10123/pid_456" yields 10123, and 10123 - 10000 gives "u0_a123".
     */
    private fun readUid(): String? {
        val result = ShellUtils.exec("cat /proc/self/cgroup", false)
        val output = result.output
        if (output.isNullOrEmpty()) {
            return null
        }

        val uidStr = "uid"
        var uidStart = output.lastIndexOf(uidStr)
        val pidEnd = output.lastIndexOf("/pid")
        if (uidStart < 0) {
            return null
        }

        val uidEnd = if (pidEnd > 0) pidEnd else output.length
        try {
            // Skip "uid" and the separator that follows it
            uidStart += uidStr.length + 1
            // If "/pid" comes before the uid digits, substring throws; the catch below then makes
            // the method return null.
            val number = output.substring(uidStart, uidEnd).replace("\n".toRegex(), "")
            if (!isNumeric(number)) {
                return null
            }

            // isNumeric also accepts decimals such as "1.5"; toInt throws on those, and the method
            // returns null.
            val uid = number.toInt()
            return String.format("u0_a%d", (uid - 10000))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Flags "1" when more than one installed package reports the same package name as this app;
     * one or zero matches is normal.
     */
    private fun detectOriginPackageName(): CheckConfig {
        val packageName = context.packageName
        val installedPackages = context.packageManager.getInstalledPackages(0)
        val sameNamePackages = ArrayList<PackageInfo>()

        for (pkg in installedPackages) {
            if (pkg.packageName == packageName) {
                sameNamePackages.add(pkg)
            }
        }

        return if (sameNamePackages.size > 1)
            CheckConfig("Origin package name is over 1", "1")
        else
            CheckConfig("Origin package name is normal", "0")
    }

    /**
     * Returns "1" on the first path signature found as a substring of the files directory path,
     * naming that signature in the message; later signatures are not checked.
     */
    private fun detectPrivateFilePath(): CheckConfig {
        val currentPath = context.filesDir.path
        val signedPathFilters = EmulatorSignatures.signatures.pathSignatures()

        for (filter in signedPathFilters) {
            if (currentPath.contains(filter)) {
                return CheckConfig("Private file path contains $filter", "1")
            }
        }

        return CheckConfig("Private file path is normal", "0")
    }

    private fun detectInternalStoragePath(): CheckConfig {
        val filesDir = context.filesDir.absolutePath
        val packageName = context.packageName
        val dataDataPath = "/data/data/$packageName/files"
        val dataUserPath = "/data/user/0/$packageName/files"
        // Abnormal only when the absolute files path equals neither expected form. The message
        // text is the same either way, so only the flag carries the outcome.
        val isAbnormal = dataDataPath != filesDir && dataUserPath != filesDir

        return CheckConfig("$dataDataPath internal storage path invalid!", if (isAbnormal) "1" else "0")
    }

    /**
     * Matches an optional minus sign, digits and an optional decimal fraction; null or empty is
     * false.
     */
    private fun isNumeric(str: String?): Boolean {
        if (str.isNullOrEmpty()) {
            return false
        }

        return Regex("-?\\d+(\\.\\d+)?").matches(str)
    }
}
