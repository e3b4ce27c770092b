/*
 * Gathers environment signals: Play services and Play Store versions, a device id, which signature
 * apps are present, and timestamps and name hashes for paths from PathRegistry. Every getter runs
 * inside SafeRunner and falls back to an empty string, map or list. statFile and hashFileTree also
 * catch errors for each path, so one bad path only drops its own entry through mapNotNull. The
 * only shared state is the Context, which the package and device lookups use.
 */
package com.valtelin.sdk.device

import android.content.Context
import android.system.Os
import com.valtelin.sdk.util.SafeRunner
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.common.utils.PackageUtil
import com.valtelin.sdk.json.DeviceInfo
import com.valtelin.sdk.version.EmulatorSignatures
import java.io.File

class EnvironmentProbe(private val context: Context) : EnvSource {

    override fun getPlayServicesVersion(): String =
        SafeRunner.runSafely { PackageUtil.getGooglePlayServicesVersion(context) }.getOrElse { "" }

    override fun getPlayStoreVersion(): String =
        SafeRunner.runSafely { PackageUtil.getGooglePlayStoreVersion(context) }.getOrElse { "" }

    override fun getDeviceValue(): String =
        SafeRunner.runSafely { DeviceInfo.deviceId(context) }.getOrElse { "" }

    override fun getInstalledAppFlags(): Map<String, String> =
        SafeRunner.runSafely { collectAppFlags() }.getOrElse { emptyMap() }

    override fun getFileStats(): List<FileTimes> =
        SafeRunner.runSafely {
            PathRegistry.statPaths().mapNotNull { statFile(it) }
        }.getOrElse { emptyList() }

    override fun getFileHashes(): List<FileHash> =
        SafeRunner.runSafely {
            PathRegistry.hashPaths().mapNotNull { hashFileTree(it) }
        }.getOrElse { emptyList() }

    // "1" if the package is found by its intent or by name, else "0"
    private fun collectAppFlags(): Map<String, String> =
        EmulatorSignatures.signatureIntents()
            .mapValues { (pkg, intent) ->
                if (when {
                        // Packages whose name contains "twitter" use a dedicated install check
                        // instead of the intent. Either result is then ORed with the name lookup,
                        // so an intent check of false and a name lookup of true still gives "1".
                        pkg.contains("twitter") -> PackageUtil.isInstallTwitter(context)
                        else -> PackageUtil.checkPkgByActivityIntent(context, intent)
                    } || PackageUtil.isAppInstalled(context, pkg)
                ) "1" else "0"
            }

    /**
     * Os.stat throws for a missing path, and returning null lets getFileStats drop that path. The
     * three times are passed through as the raw StructStat fields.
     */
    private fun statFile(filePath: String): FileTimes? {
        return try {
            val stats = Os.stat(filePath)
            FileTimes(filePath, stats.st_ctime, stats.st_mtime, stats.st_atime)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Walks the tree depth first and adds only bare file names, not paths, so two same-named files
     * in different folders both add the same string. If a directory can't be listed, listFiles
     * returns null and the directory is skipped.
     */
    private fun collectFileNames(filePath: String?, res: MutableList<String>) {
        if (filePath.isNullOrEmpty()) return
        val file = File(filePath)
        if (!file.exists()) return
        if (file.isFile) {
            res.add(file.name)
        } else {
            file.listFiles()?.forEach { collectFileNames(it.absolutePath, res) }
        }
    }

    private fun hashFileTree(filePath: String): FileHash? {
        return try {
            val names = ArrayList<String>()
            collectFileNames(filePath, names)
            // joinToString uses ", " as its separator, so the names a and b are hashed as "a, b".
            // The order follows listFiles, which does not sort, so the hash depends on the order
            // the file system returns.
            FileHash(filePath, SignUtils.hash(names.joinToString()))
        } catch (e: Exception) {
            null
        }
    }
}
