/*
 * Probes an Android device for signs of root and reports each probe as a CheckConfig. On a hit,
 * the probes written here put a description in result and set evidence to "1". Each public
 * SecurityChecker method wraps either one of these probes or an EnvironmentInspector path or
 * binary lookup fed from EmulatorSignatures lists. The runner's outcome is unwrapped with
 * getOrDefault, so a failed probe yields DefaultSignals.defaultSignal(). Each probe stops at its
 * first match, and the only state kept is the Context used by the path lookups.
 */
package com.valtelin.sdk.root

import android.content.Context
import android.os.Build
import com.valtelin.sdk.detection.DefaultSignals
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.inspection.EnvironmentInspector
import com.valtelin.sdk.log.SdkLogger
import com.valtelin.sdk.util.SafeRunner
import com.valtelin.sdk.version.EmulatorSignatures
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlin.text.Regex

class RootDetector(private val context: Context) : SecurityChecker {

    override fun checkBusybox() = SafeRunner.runSafely { checkBusyboxBinary() }.getOrDefault(DefaultSignals.defaultSignal())

    override fun checkSuBinary() = SafeRunner.runSafely { checkSuBinaryPath() }.getOrDefault(DefaultSignals.defaultSignal())

    /**
     * Runs the which su process probe rather than a file lookup.
     */
    override fun checkRootFiles() = SafeRunner.runSafely { checkWhichSu() }.getOrDefault(DefaultSignals.defaultSignal())

    override fun checkStoragePathsResult() = SafeRunner.runSafely { checkStoragePaths() }.getOrDefault(DefaultSignals.defaultSignal())

    override fun checkSystemPaths() = SafeRunner.runSafely {
        // checkPaths returns a pair whose first element becomes result and whose second becomes
        // evidence; every lookup here maps it the same way.
        EnvironmentInspector.checkPaths(context, EmulatorSignatures.systemPaths().toList()).let { CheckConfig(result = it.first, evidence = it.second) }
    }.getOrDefault(DefaultSignals.defaultSignal())

    /**
     * Runs the mount-table scan in checkMountPoints.
     */
    override fun checkDangerousPaths() = SafeRunner.runSafely { checkMountPoints() }.getOrDefault(DefaultSignals.defaultSignal())

    override fun checkWhichBinary() = SafeRunner.runSafely {
        EnvironmentInspector.checkPaths(context, EmulatorSignatures.whichBinaries().toList()).let { CheckConfig(result = it.first, evidence = it.second) }
    }.getOrDefault(DefaultSignals.defaultSignal())

    /**
     * This is the only check that goes through runSafelyTimed, and it evaluates Build.TAGS rather
     * than looking for su.
     */
    override fun checkSuTimed() = SafeRunner.runSafelyTimed { checkBuildTags() }.getOrDefault(DefaultSignals.defaultSignal())

    /**
     * Runs the system property scan in checkDangerousProps.
     */
    override fun checkDangerousMounts() = SafeRunner.runSafely { checkDangerousProps() }.getOrDefault(DefaultSignals.defaultSignal())

    // Each mount line is split on spaces; field 2 is matched against known paths and field 5 holds the mount options.
    private fun checkMountPoints(): CheckConfig {
        // A null mount listing skips the scan and falls through to the default signal.
        EnvironmentInspector.readMounts()?.let { mountOutput ->
            mountOutput.forEach { line ->
                val split = line.split(Regex(" "))
                if (split.size < 6) {
                    SdkLogger.debug("Error formatting mount line: $line")
                } else {
                    val type = split[2]
                    var permission = split[5]
                    EmulatorSignatures.mountPaths().forEach(
                        action = { mountPoint ->
                            if (type.equals(mountPoint, true)) {
                                permission = permission.replace("(", "").replace(")", "")
                                permission.split(Regex(",")).forEach {
                                    if (it.equals("rw", true)) {
                                        SdkLogger.info("$mountPoint path is mounted with rw permissions! $line")
                                        // Because forEach is inline, this return leaves
                                        // checkMountPoints, so the first rw mount ends the whole
                                        // scan.
                                        return CheckConfig(result = "$mountPoint path is mounted with rw permissions! $line", evidence = "1")
                                    }
                                }
                            }
                        }
                    )
                }
            }
        }
        return DefaultSignals.defaultSignal()
    }

    private fun checkStoragePaths(): CheckConfig = EnvironmentInspector.checkPaths(context, EmulatorSignatures.storagePaths().toList())
        .let { CheckConfig(result = it.first, evidence = it.second) }

    /**
     * busybox and su are each searched in a fresh mutable copy of the same binaryPaths list.
     */
    private fun checkBusyboxBinary(): CheckConfig = EnvironmentInspector.checkBinary("busybox", EmulatorSignatures.binaryPaths().toMutableList())
        .let { CheckConfig(result = it.first, evidence = it.second) }

    private fun checkSuBinaryPath(): CheckConfig = EnvironmentInspector.checkBinary("su", EmulatorSignatures.binaryPaths().toMutableList())
        .let { CheckConfig(result = it.first, evidence = it.second) }

    private fun checkWhichSu(): CheckConfig {
        var process: Process? = null
        try {
            // The array form passes which and su as separate arguments without a shell.
            process = Runtime.getRuntime().exec(arrayOf("which", "su"))
            BufferedReader(InputStreamReader(process.inputStream)).let { reader ->
                val line = reader.readLine()
                // Only the first output line is read. Any line, even an empty one, means su was
                // found, and no output means it was not.
                return if (line != null) CheckConfig(result = "which su:$line", evidence = "1") else DefaultSignals.defaultSignal()
            }
        } catch (e: Throwable) {
            // Any failure to start or read the process yields the default signal, including when
            // which itself is absent.
            return DefaultSignals.defaultSignal()
        } finally {
            // This runs on every exit, including the returns inside try.
            process?.destroy()
        }
    }

    /**
     * Both a null Build.TAGS and tags without the test-keys substring give the default signal.
     */
    private fun checkBuildTags(): CheckConfig = Build.TAGS?.let {
        if (it.contains("test-keys")) CheckConfig(result = "Build tags contain test-keys!", evidence = "1") else DefaultSignals.defaultSignal()
    } ?: DefaultSignals.defaultSignal()

    private fun checkDangerousProps(): CheckConfig {
        EnvironmentInspector.readSystemProperties()?.let { props ->
            EmulatorSignatures.dangerousProps().let { dangerousProps ->
                props.forEach { line ->
                    dangerousProps.keys.forEach {
                        // A hit needs the line to contain the key and also its bracketed value
                        // somewhere. For key k mapped to 1, the line must contain k and "[1]", not
                        // necessarily next to each other.
                        if (line.contains(it) && line.contains("[${dangerousProps[it]}]")) {
                            val detectedProp = "$it = [${dangerousProps[it]}]"
                            SdkLogger.debug("$detectedProp detected!")
                            // Returns on the first matching line and key in iteration order, so
                            // later matches go unreported.
                            return CheckConfig(result = "$detectedProp detected!", evidence = "1")
                        }
                    }
                }
            }
        }
        return DefaultSignals.defaultSignal()
    }
}
