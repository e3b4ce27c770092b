/*
 * Runs environment checks against this app's storage paths, process list and installed packages,
 * each inside a timed block. Every check returns a CheckResult whose value is "1" when its
 * suspicious condition holds and "0" otherwise. getOrDefault substitutes the ResultFactory
 * fallback when the timed block yields no value. The checks are independent of each other and need
 * no call order.
 */
package com.valtelin.sdk.risk

import android.content.Context
import com.valtelin.sdk.paths.SuspiciousPaths
import com.valtelin.sdk.bridge.ResultFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.common.utils.ShellUtils
import com.valtelin.sdk.timeout.runWithDefaultTimeout
import com.valtelin.sdk.timeout.runWithTimeout
import java.io.File
import java.util.Locale

internal class EnvironmentRiskChecker(private val context: Context) : EnvironmentChecks {
  override fun checkPrivateFilePath(): CheckResult =
    runWithDefaultTimeout {
        val filesDir = context.filesDir.path
        // Returns at the first SuspiciousPaths name found as a substring of the files directory
        // path, and names that pattern in the info.
        SuspiciousPaths.instance.names().forEach { pattern ->
          if (filesDir.contains(pattern)) {
            return@runWithDefaultTimeout CheckResult(
              info = "Private file path contains $pattern",
              value = "1",
            )
          }
        }
        CheckResult(info = "Private file path is normal", value = "0")
      }
      .getOrDefault(ResultFactory.fallback())

  override fun checkSameUid(): CheckResult =
    runWithDefaultTimeout {
        // Builds the process user name (u0_aNNN) from the uid found in /proc/self/cgroup.
        fun parseAppProcessName(): String? {
          // Reads this process's cgroup text through ShellUtils; null or empty output means no uid
          // can be derived, which ends up as "No uid".
          val catCgroup = ShellUtils.execCommand("cat /proc/self/cgroup", false)
          val successMsg = catCgroup.successMsg?.takeIf { it.isNotEmpty() } ?: return null
          var si = successMsg.lastIndexOf("uid")
          // The uid ends at the last "/pid", or at the end of the text when that marker is absent
          // or sits at index 0.
          val ei = successMsg.lastIndexOf("/pid").takeIf { it > 0 } ?: successMsg.length
          if (si < 0) return null
          // Skips "uid" plus one separator character; for example ".../uid_10123/pid_4567" yields
          // "10123", which becomes "u0_a123".
          si += 4
          // A reversed range, or a decimal such as "1.5" that passes isNumeric but fails toInt,
          // throws here and the catch turns it into null.
          return try {
            val rawUid = successMsg.substring(startIndex = si, endIndex = ei).replace("\n", "")
            if (!isNumeric(rawUid)) return null
            // App uids start at 10000.
            String.format("u0_a%d", rawUid.toInt() - 10000)
          } catch (e: Exception) {
            e.printStackTrace()
            null
          }
        }

        val appProcessName =
          parseAppProcessName()
            ?: return@runWithDefaultTimeout CheckResult(info = "No uid", value = "0")

        if (appProcessName.isEmpty()) {
          return@runWithDefaultTimeout CheckResult(info = "No uid", value = "0")
        }

        // Lists processes through ShellUtils; a null or empty listing also reports "No uid" with
        // value "0".
        val msg = ShellUtils.execCommand("ps", false).successMsg
        if (msg.isNullOrEmpty()) {
          return@runWithDefaultTimeout CheckResult(info = "No uid", value = "0")
        }
        val lines = msg.split("\n").dropLastWhile { it.isEmpty() }

        if (lines.isEmpty()) {
          return@runWithDefaultTimeout CheckResult(info = "No uid", value = "0")
        }

        var sameUidCount = 0
        // Each ps line containing the process user name is taken to end with a package name after
        // its last space, and it counts only when /data/data/<name> exists.
        for (line in lines) {
          if (line.contains(appProcessName)) {
            val spaceIndex = line.lastIndexOf(" ")
            val packageName = line.run { substring(startIndex = if (spaceIndex > 0) spaceIndex + 1 else 0, endIndex = length) }
            val packagePath = String.format("/data/data/%s", packageName, Locale.ROOT)
            val packagePathFile = File(packagePath)
            if (packagePathFile.exists()) {
              sameUidCount++
            }
          }
        }
        // A single matching package directory reports "0"; two or more report "1".
        if (sameUidCount <= 1) {
          CheckResult(info = "No same uid with other package", value = "0")
        } else {
          CheckResult(info = "Has same uid with other package", value = "1")
        }
      }
      .getOrDefault(ResultFactory.fallback())

  override fun checkInternalStoragePath(): CheckResult =
    runWithTimeout {
        val filesDir = context.filesDir.absolutePath
        val packageName = context.packageName
        val sdCardPathA = "/data/data/$packageName/files"
        val sdCardPathB = "/data/user/0/$packageName/files"
        // Value is "1" only when filesDir matches neither form; for package com.example,
        // /data/user/10/com.example/files gives "1" and /data/user/0/com.example/files gives "0".
        val isUnknown: Boolean = sdCardPathA != filesDir && sdCardPathB != filesDir
        CheckResult(
          info = "$sdCardPathA internal storage path invalid!",
          value = if (isUnknown) "1" else "0",
        )
      }
      .getOrDefault(ResultFactory.fallback())

  override fun checkOriginPackage(): CheckResult =
    runWithDefaultTimeout {
        val packageName = context.packageName

        val originPackage =
          context.packageManager.getInstalledPackages(0).filter {
            it.packageName == packageName
          }
        if (originPackage.size > 1) {
          CheckResult(info = "Origin package name is over 1", value = "1")
        } else {
          CheckResult(info = "Origin package name is normal", value = "0")
        }
      }
      .getOrDefault(ResultFactory.fallback())

  // True for an optionally signed integer or decimal number.
  private fun isNumeric(str: String?): Boolean {
    if (str.isNullOrEmpty()) return false
    // matches requires the whole string to fit, so "12a" fails while "-3" and "1.5" pass.
    return Regex("-?\\d+(\\.\\d+)?").matches(str)
  }
}
