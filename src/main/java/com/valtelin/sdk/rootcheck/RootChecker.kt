/*
 * Runs independent root-indicator probes, each exposed as a RootCheckProvider method that returns
 * a CheckResult. Every method passes its probe to runWithDefaultTimeout or runWithTimeout, and
 * getOrDefault falls back to ResultFactory.notDetected() when no value comes back. Probes read
 * from SystemPropertyAccess.PropertyLookup, from Build.TAGS or from a spawned which process, and
 * compare the results against lists from RootSignatures. A hit returns a CheckResult with a
 * message and the string "1". No probe keeps state between calls, so the methods can be called in
 * any order.
 */
package com.valtelin.sdk.rootcheck

import android.content.Context
import android.os.Build
import com.valtelin.sdk.system.SystemPropertyAccess
import com.valtelin.sdk.logging.ReportTarget
import com.valtelin.sdk.signatures.RootSignatures
import com.valtelin.sdk.bridge.ResultFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.timeout.runWithDefaultTimeout
import com.valtelin.sdk.timeout.runWithTimeout
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Root 조건에 대한 체크를 하는 클래스 입니다.
 */
internal class RootChecker(private val context: Context) : RootCheckProvider {

    override fun checkSuBinary(): CheckResult =
        runWithDefaultTimeout(SuCheck)
            .getOrDefault(ResultFactory.notDetected())

    override fun checkWhichSu(): CheckResult =
        runWithDefaultTimeout { findWhichSu() }
            .getOrDefault(ResultFactory.notDetected())

    /**
     * Only the first output line is read, and any non-null line counts as a hit, with its text
     * placed after "which su:".
     */
    private fun findWhichSu(): CheckResult {
        var process: Process? = null
        return try {
            process = Runtime.getRuntime().exec(arrayOf("which", "su"))
            val reader = BufferedReader(InputStreamReader(process.inputStream))
            val suPath = reader.readLine()
            if (suPath != null) {
                CheckResult("which su:$suPath", "1")
            } else {
                ResultFactory.notDetected()
            }
        } catch (e: Throwable) {
            ResultFactory.notDetected()
        } finally {
            process?.destroy()
        }
    }

    override fun checkRootPaths(): CheckResult =
        runWithDefaultTimeout {
            // probe returns a pair whose first and second become the CheckResult's two arguments.
            // The signature array is copied to a list before the call.
            with(SystemPropertyAccess.PropertyLookup.probe(context, RootSignatures.rootPaths().toList())) { CheckResult(first, second) }
        }.getOrDefault(ResultFactory.notDetected())

    override fun checkSuPaths(): CheckResult =
        runWithDefaultTimeout {
            with(SystemPropertyAccess.PropertyLookup.probe(context, RootSignatures.suPaths().toList())) { CheckResult(first, second) }
        }.getOrDefault(ResultFactory.notDetected())

    /**
     * Unlike the other checks, this passes only the block, so the timeout is whatever default
     * runWithTimeout has.
     */
    override fun checkBuildTags(): CheckResult =
        runWithTimeout(block = TestKeysCheck)
            .getOrDefault(ResultFactory.notDetected())

    private object TestKeysCheck : () -> CheckResult {
        override fun invoke(): CheckResult =
            if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
                CheckResult("Build tags contain test-keys!", "1")
            } else {
                ResultFactory.notDetected()
            }
    }

    override fun checkRwMounts(): CheckResult =
        runWithDefaultTimeout { findRwMounts() }
            .getOrDefault(ResultFactory.notDetected())

    private fun findRwMounts(): CheckResult {
        // A null line source is treated as nothing detected.
        val mountReader = SystemPropertyAccess.PropertyLookup.readMountLines() ?: return ResultFactory.notDetected()
        for (line in mountReader) {
            // A line like "dev on /system type ext4 (rw,seclabel)" gives mountPoint /system at
            // index 2 and options at index 5. Lines with fewer than six fields are logged and
            // skipped.
            val args = line.split(" ")
            if (args.size < 6) {
                ReportTarget.logError("Error formatting mount line: $line")
                continue
            }
            val mountPoint = args[2]
            var mountOptions = args[5]
            for (pathToCheck in RootSignatures.mountPoints()) {
                if (mountPoint.equals(pathToCheck, ignoreCase = true)) {
                    // The parentheses are stripped, so (rw,seclabel) splits into rw and seclabel,
                    // and rw then matches case-insensitively.
                    mountOptions = mountOptions.replace("(", "").replace(")", "")
                    mountOptions.split(",").forEach { option ->
                        if (option.equals("rw", ignoreCase = true)) {
                            val reason = "$pathToCheck path is mounted with rw permissions! $line"
                            ReportTarget.logWarning(reason)
                            return CheckResult(reason, "1")
                        }
                    }
                }
            }
        }
        return ResultFactory.notDetected()
    }

    override fun checkSuspiciousProps(): CheckResult =
        runWithDefaultTimeout(SuspiciousPropsCheck)
            .getOrDefault(ResultFactory.notDetected())

    private object SuspiciousPropsCheck : () -> CheckResult {
        override fun invoke(): CheckResult {
            val lines = SystemPropertyAccess.PropertyLookup.readPropertyLines() ?: return ResultFactory.notDetected()
            val propsToCheck = RootSignatures.suspiciousProps()
            for (line in lines) {
                for (key in propsToCheck.keys) {
                    // Both tests are substring matches. A key also matches lines holding longer
                    // names that contain it, and "[k]: [v]" is a hit when v is the value
                    // configured for k.
                    if (line.contains(key)) {
                        val value = propsToCheck[key]
                        val foundValueInLine = "[$value]"
                        if (line.contains(foundValueInLine)) {
                            ReportTarget.logError("$key = $foundValueInLine detected!")
                            return CheckResult("$key = $foundValueInLine detected!", "1")
                        }
                    }
                }
            }
            return ResultFactory.notDetected()
        }
    }

    override fun checkBusybox(): CheckResult =
        runWithDefaultTimeout(BusyboxCheck)
            .getOrDefault(ResultFactory.notDetected())

    private object BusyboxCheck : () -> CheckResult {
        override fun invoke(): CheckResult =
            with(SystemPropertyAccess.PropertyLookup.probeBinary("busybox", RootSignatures.binaryNames().toMutableList())) {
                CheckResult(first, second)
            }
    }

    private object SuCheck : () -> CheckResult {
        override fun invoke(): CheckResult =
            with(SystemPropertyAccess.PropertyLookup.probeBinary("su", RootSignatures.binaryNames().toMutableList())) {
                CheckResult(first, second)
            }
    }
}
