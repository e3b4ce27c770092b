/*
 * Reads CPU details from /proc/cpuinfo, the cpu0 cpufreq files, the runtime and
 * Build.SUPPORTED_ABIS. Each public getter wraps one private reader in SafeRunner and uses
 * getOrElse to return an empty map, zero, empty string, empty array or ParsedConfig.default() when
 * the read fails. A missing or unreadable file therefore gives the caller a default instead of an
 * exception. The readers share no state, so they can be called in any order.
 */
package com.valtelin.sdk.device

import android.os.Build
import com.valtelin.sdk.config.parse
import com.valtelin.sdk.util.SafeRunner
import com.valtelin.sdk.json.FileUtils2
import java.io.File
import java.util.HashMap
import java.util.Scanner

class CpuInfoReader : CpuSource {

    override fun getCpuInfoMap(): Map<String, String> =
        SafeRunner.runSafely { parseCpuInfo() }.getOrElse { emptyMap() }

    override fun getCpuSpec(): ParsedConfig =
        SafeRunner.runSafely { parseCpuSpec() }.getOrElse { ParsedConfig.default() }

    override fun getMinFrequency(): Long =
        SafeRunner.runSafely { readMinFrequency() }.getOrElse { 0L }

    override fun getMaxFrequency(): Long =
        SafeRunner.runSafely { readMaxFrequency() }.getOrElse { 0L }

    override fun getProcessorCount(): Int =
        SafeRunner.runSafelyTimed { readProcessorCount() }.getOrElse { 0 }

    override fun getPrimaryAbi(): String =
        SafeRunner.runSafelyTimed { readPrimaryAbi() }.getOrElse { "" }

    override fun getSupportedAbis(): Array<String> =
        SafeRunner.runSafelyTimed { readSupportedAbis() }.getOrElse { emptyArray() }

    /**
     * Only the first two pieces of each split are kept, so a value that itself contains ": " is
     * cut at that point. Lines without ": ", such as the blank lines between processor blocks, are
     * skipped. Keys that repeat for each core keep the last one read, so on a four-core file
     * listing processor 0 to 3, "processor" maps to "3".
     */
    private fun parseCpuInfo(): Map<String, String> {
        val map = HashMap<String, String>()
        val scan = Scanner(File("/proc/cpuinfo"))
        while (scan.hasNextLine()) {
            val segments = scan.nextLine().split(": ")
            if (segments.size > 1) {
                // Trimming every char up to space removes tabs as well, so "model name\t" becomes
                // "model name".
                map[segments[0].trim { it <= ' ' }] = segments[1].trim { it <= ' ' }
            }
        }
        return map
    }

    private fun parseCpuSpec(): ParsedConfig = parse(File("/proc/cpuinfo").readText())

    /**
     * Only cpu0 is read. If toLong throws on non-numeric text, getMinFrequency returns its 0L
     * fallback.
     */
    private fun readMinFrequency(): Long =
        FileUtils2.readFileText("$CPU_DIR/cpuinfo_min_freq").toLong()

    private fun readMaxFrequency(): Long =
        FileUtils2.readFileText("$CPU_DIR/cpuinfo_max_freq").toLong()

    private fun readProcessorCount(): Int = Runtime.getRuntime().availableProcessors()

    /**
     * Index 0 is the most preferred ABI. An empty array would throw here, and getPrimaryAbi then
     * returns "".
     */
    private fun readPrimaryAbi(): String = Build.SUPPORTED_ABIS[0]

    private fun readSupportedAbis(): Array<String> = Build.SUPPORTED_ABIS

    companion object {
        private const val CPU_DIR = "/sys/devices/system/cpu/cpu0/cpufreq"
    }
}
