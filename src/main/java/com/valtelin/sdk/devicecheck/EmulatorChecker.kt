/*
 * Decides whether the app runs on an emulator through many independent checks, each returning a
 * CheckConfig of a message and a score: "1" when an emulator sign was found, "0" otherwise. Most
 * checks read one build property from DeviceInfoProvider, lowercase it and look for any entry of a
 * list in the shared EmulatorSignatures.signatures table inside it. Others probe files, intent
 * resolution, installed packages, system features, sensors, the network operator and CPU
 * architecture. The checks share no state beyond the injected context and deviceInfo, so callers
 * may run any subset in any order. Every detect method except detectSensorCount goes through
 * SafeRunner and ends in getOrElse.
 */
package com.valtelin.sdk.devicecheck

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.telephony.TelephonyManager
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.PackageUtil
import com.valtelin.sdk.device.DeviceInfoProvider
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.packages.PackageChecker
import com.valtelin.sdk.detection.DetectionDefaults
import com.valtelin.sdk.util.SafeRunner
import com.valtelin.sdk.version.EmulatorSignatures
import java.io.File
import java.util.Locale

/**
 * 模拟器检测器实现类
 *
 * - 各项检测通过 SafeRunner 执行，失败时 `.getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }` 返回默认结果
 */
internal class EmulatorChecker(
    private val context: Context,
    private val deviceInfo: DeviceInfoProvider
) : EmulatorDetector {

    /**
     * Log tag for the intent checks; detectInstalledPackages declares a local of the same name
     * that hides it inside that block.
     */
    private val tag = "EmulatorDetector"

    /**
     * Returns "1" either when the raw manufacturer string is in manufacturerExact or when its
     * lowercased form contains an entry of manufacturerContains.
     */
    override fun detectManufacturer(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val manufacturer = deviceInfo.manufacturer
                val value = manufacturer.lowercase()
                val sig = EmulatorSignatures.signatures
                // The exact lookup uses the value as reported, not lowercased, so exact entries
                // must match its case; the substring pass below uses the lowercased value.
                if (sig.manufacturerExact.contains(manufacturer)) {
                    CheckConfig("Manufacturer[$value] check: Emulator detected!", "1")
                } else if (value.matchesAny(sig.manufacturerContains)) {
                    CheckConfig("Manufacturer[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Manufacturer[$manufacturer] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Walks suspectFiles, whose values may be a single path or an array of paths, and returns "1"
     * for the first key with any existing path, naming that key in the message.
     */
    override fun detectSuspectFiles(): CheckConfig =
        SafeRunner
            .runSafely { ->
                val files = EmulatorSignatures.signatures.suspectFiles
                // Keys are visited in the map's own iteration order; the first hit returns at
                // once, so later keys are never probed.
                for (key in files.keys) {
                    val path = files[key] ?: continue
                    // A value that is neither a String nor an Array matches no branch and is
                    // skipped.
                    when (path) {
                        is String -> if (fileExists(path)) return@runSafely CheckConfig("$key Emulator detected!", "1")
                        is Array<*> -> {
                            // Every array element is cast to String; an element of another type
                            // throws here and ends the whole check early.
                            val paths = path.map { it as String }
                            if (paths.any { fileExists(it) }) {
                                return@runSafely CheckConfig("$key Emulator detected!", "1")
                            }
                        }
                    }
                }
                // Reached only when no path under any key exists, including when the map is empty.
                CheckConfig("SuspectFile check: Emulator unknown!", "0")
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Same walk as detectSuspectFiles, but each entry is one Intent or an array of Intents
     * resolved through PackageUtil.checkPkgByActivityIntent; the first key with a resolving intent
     * yields "1".
     */
    override fun detectActivityIntents(): CheckConfig =
        SafeRunner
            .runSafely {
                val activityIntents = EmulatorSignatures.signatures.packageActivityIntents
                for (key in activityIntents.keys) {
                    val intentObj = activityIntents[key] ?: continue
                    when (intentObj) {
                        is Intent -> {
                            val intent = intentObj
                            val result = PackageUtil.checkPkgByActivityIntent(context, intent)
                            LogHelper.d(
                                tag,
                                "checkPkgActivityIntentFilter $key:$result"
                            )
                            if (result) return@runSafely CheckConfig("$key Emulator detected!", "1")
                        }
                        is Array<*> -> {
                            // Each element must be an Intent; any other type throws on the cast.
                            val intents = intentObj.map { it as Intent }
                            // All intents of the array are resolved before testing, so every
                            // result is logged even when the first one already matched.
                            val results = intents.map { intent ->
                                val ok = PackageUtil.checkPkgByActivityIntent(context, intent)
                                intent to ok
                            }
                            LogHelper.d(tag, "checkPkgActivityIntentFilter $key:${results.joinToString()}")
                            if (results.any { it.second }) return@runSafely CheckConfig("$key Emulator detected!", "1")
                        }
                    }
                }
                CheckConfig("PkgActivityIntent check: Emulator unknown!", "0")
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Scores "1" when the lowercased baseband contains any basebandContains entry; the message
     * shows the lowercased value on a hit and the raw value otherwise.
     */
    override fun detectBaseband(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val baseband = deviceInfo.baseband
                val value = baseband.lowercase()
                val sig = EmulatorSignatures.signatures
                if (value.matchesAny(sig.basebandContains)) {
                    CheckConfig("BaseBand[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("BaseBand[$baseband] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Bootloader check with the same substring match as detectBaseband, against
     * bootloaderContains.
     */
    override fun detectBootloader(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val bootloader = deviceInfo.bootloader
                val value = bootloader.lowercase()
                val sig = EmulatorSignatures.signatures
                if (value.matchesAny(sig.bootloaderContains)) {
                    CheckConfig("Bootloader[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Bootloader[$bootloader] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Model check with the same substring match, against modelContains.
     */
    override fun detectModel(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val model = deviceInfo.model
                val value = model.lowercase()
                val sig = EmulatorSignatures.signatures
                if (value.matchesAny(sig.modelContains)) {
                    CheckConfig("Model[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Model[$model] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    override fun detectKernelQemu(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val kernelQemu = deviceInfo.kernelQemu
                // Only the exact string "1" counts; any other value, including an empty one,
                // scores "0".
                if (kernelQemu == "1") {
                    CheckConfig("KernelQemu check: Emulator detected!", "1")
                } else {
                    CheckConfig("KernelQemu check: Emulator unknown !", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    override fun detectHardware(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                // Unlike detectManufacturer, both the exact and the substring lookup use the
                // lowercased hardware value.
                val hardware = deviceInfo.hardware
                val value = hardware.lowercase()
                val sig = EmulatorSignatures.signatures
                if (sig.hardwareExact.contains(value)) {
                    CheckConfig("Hardware[$value] check: Emulator detected!", "1")
                } else if (value.matchesAny(sig.hardwareContains)) {
                    CheckConfig("Hardware[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Hardware[$hardware] check: Emulator unknown !", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Scoring is inverted here: "1" means a feature in requiredFeatures is absent; the first
     * missing feature returns and later ones are not queried.
     */
    override fun detectFeatures(): CheckConfig =
        SafeRunner
            .runSafely {
                val features = EmulatorSignatures.signatures.requiredFeatures
                for (feature in features) {
                    if (!context.packageManager.hasSystemFeature(feature)) {
                        return@runSafely CheckConfig("Feature[$feature] unsupported!", "1")
                    }
                }
                // An empty requiredFeatures list also lands here and scores "0".
                CheckConfig("All features supported!", "0")
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Board check with the same substring match, against boardContains.
     */
    override fun detectBoard(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val board = deviceInfo.board
                val value = board.lowercase()
                val sig = EmulatorSignatures.signatures
                if (value.matchesAny(sig.boardContains)) {
                    CheckConfig("Board[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Board[$board] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Flavor check with the same substring match, against flavorContains.
     */
    override fun detectFlavor(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val flavor = deviceInfo.flavor
                val value = flavor.lowercase()
                val sig = EmulatorSignatures.signatures
                if (value.matchesAny(sig.flavorContains)) {
                    CheckConfig("Flavor[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Flavor[$flavor] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Needs both brand and device to start with "generic" to score "1"; for example brand
     * "generic_x86" with device "generic_x86" scores "1", while that brand with device "sdk"
     * scores "0" with a note.
     */
    override fun detectBrand(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val brand = deviceInfo.brand.lowercase()
                val device = deviceInfo.device.lowercase()
                when {
                    brand.startsWith("generic") && device.startsWith("generic") -> {
                        CheckConfig("Brand[$brand] Device[$device] check: Emulator detected!", "1")
                    }
                    // A generic brand alone is reported but deliberately scored "0".
                    brand.startsWith("generic") -> {
                        CheckConfig(
                            "Brand[$brand] check: generic but device[$device] not, not counted",
                            "0"
                        )
                    }
                    else -> CheckConfig("Brand[$brand] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Product check with the same substring match, against productContains.
     */
    override fun detectProduct(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val product = deviceInfo.product
                val value = product.lowercase()
                val sig = EmulatorSignatures.signatures
                if (value.matchesAny(sig.productContains)) {
                    CheckConfig("Product[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Product[$product] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Platform check with the same substring match, against platformContains.
     */
    override fun detectPlatform(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val platform = deviceInfo.platform
                val value = platform.lowercase()
                val sig = EmulatorSignatures.signatures
                if (value.matchesAny(sig.platformContains)) {
                    CheckConfig("Platform[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Platform[$platform] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Same rule as detectKernelQemu, applied to rootQemu: only the exact string "1" scores "1".
     */
    override fun detectRootQemu(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val rootQemu = deviceInfo.rootQemu
                if (rootQemu == "1") {
                    CheckConfig("RootQemu check: Emulator detected!", "1")
                } else {
                    CheckConfig("RootQemu check: Emulator unknown !", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }
    /**
     * Hands the whole packageList to PackageChecker and passes its message and score through
     * unchanged.
     */
    override fun detectInstalledPackages(): CheckConfig =
        SafeRunner
            .runSafely {
                val packages = EmulatorSignatures.signatures.packageList
                // This tag is the message returned by PackageChecker, not the log tag field.
                val (tag, score) = PackageChecker.checkPackages(
                    context,
                    packages.toList()
                )
                CheckConfig(tag, score)
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Reads Build.FINGERPRINT directly rather than through deviceInfo, then applies the same
     * substring match against fingerprintContains.
     */
    override fun detectFingerprint(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                val fingerprint = Build.FINGERPRINT
                val value = fingerprint.lowercase()
                val sig = EmulatorSignatures.signatures
                if (value.matchesAny(sig.fingerprintContains)) {
                    CheckConfig("Fingerprint[$value] check: Emulator detected!", "1")
                } else {
                    CheckConfig("Fingerprint[$fingerprint] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Mirrors detectActivityIntents but resolves each Intent through
     * PackageUtil.checkPkgByReceiverIntent against the receiverIntents table.
     */
    override fun detectReceiverIntents(): CheckConfig =
        SafeRunner
            .runSafely {
                val receiverIntents = EmulatorSignatures.signatures.receiverIntents
                for (key in receiverIntents.keys) {
                    val intentObj = receiverIntents[key] ?: continue
                    when (intentObj) {
                        is Intent -> {
                            val intent = intentObj
                            val result = PackageUtil.checkPkgByReceiverIntent(context, intent)
                            LogHelper.d(
                                tag,
                                "checkPkgReceiverIntentFilter $key:$result"
                            )
                            if (result) return@runSafely CheckConfig("$key Emulator detected!", "1")
                        }
                        is Array<*> -> {
                            val intents = intentObj.map { it as Intent }
                            val results = intents.map { intent ->
                                val ok = PackageUtil.checkPkgByReceiverIntent(context, intent)
                                intent to ok
                            }
                            LogHelper.d(tag, "checkPkgReceiverIntentFilter $key:${results.joinToString()}")
                            if (results.any { it.second }) return@runSafely CheckConfig("$key Emulator detected!", "1")
                        }
                    }
                }
                CheckConfig("PkgReceiverIntent check: Emulator unknown!", "0")
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Scores "1" when the device lists fewer than 10 sensors of any type, e.g. 7 sensors gives
     * "Sensor count[7] less than 10!"; exactly 10 already counts as legal.
     */
    override fun detectSensorCount(): CheckConfig {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensors = sensorManager.getSensorList(Sensor.TYPE_ALL)
        return if (sensors.size < 10) {
            CheckConfig("Sensor count[${sensors.size}] less than 10!", "1")
        } else {
            CheckConfig("Sensor count legal!", "0")
        }
    }

    override fun detectNetworkOperator(): CheckConfig =
        SafeRunner
            .runWithTimeout {
                // The safe cast leaves tm null when the service is missing, so operator becomes an
                // empty string and the check scores "0".
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                val operator = tm?.networkOperatorName?.trim().orEmpty()
                // Only the name "android", in any letter case and after trimming, counts as a hit.
                if (operator.equals("android", ignoreCase = true)) {
                    CheckConfig("NetworkOperator[$operator] check: Emulator detected!", "1")
                } else {
                    CheckConfig("NetworkOperator[$operator] check: Unknown", "0")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /**
     * Collects up to three independent x86 signs and scores "1" if any is present, listing each
     * reason joined by "; ", e.g. "[abi=x86_64; cpuinfo=vendor_id:...]".
     */
    override fun detectX86Arch(): CheckConfig =
        SafeRunner
            .runSafely {
                // Every sign is checked and recorded rather than returning at the first, so the
                // message names all signs that matched.
                val reasons = ArrayList<String>()

                // 1) ABI 是否为 x86
                val abi = deviceInfo.abi
                if (abi.contains("x86", ignoreCase = true)) {
                    reasons.add("abi=$abi")
                }

                // 2) Native 库路径
                val nativeLibDir = context.applicationInfo?.nativeLibraryDir.orEmpty()
                if (nativeLibDir.contains("x86", ignoreCase = true)) {
                    reasons.add("nativeLibDir=$nativeLibDir")
                }

                // 3) 读取 /proc/cpuinfo，尝试解析 vendor_id（x86 常见 GenuineIntel/AuthenticAMD）
                val cpuInfo = readFileText("/proc/cpuinfo").lowercase()
                val vendor = parseVendorId(cpuInfo)
                if (vendor != null) {
                    reasons.add("cpuinfo=vendor_id:$vendor")
                }

                // Zero collected reasons means none of the three signs matched.
                if (reasons.isEmpty()) {
                    CheckConfig("X86Arch check: not x86", "0")
                } else {
                    CheckConfig("X86Arch check: Emulator detected! [${reasons.joinToString("; ")}]", "1")
                }
            }
            .getOrElse { DetectionDefaults.DefaultSignals.defaultConfig() }

    /** 跳过检测，直接返回默认结果 */
    override fun skipDetection(): CheckConfig =
        DetectionDefaults.DefaultSignals.defaultConfig()

    /**
     * Gives the same default as skipDetection.
     */
    override fun defaultResult(): CheckConfig =
        DetectionDefaults.DefaultSignals.defaultConfig()

    /**
     * Null or empty paths return false without touching the file system; any exception from the
     * existence check is also treated as absent.
     */
    private fun fileExists(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return try {
            File(path).exists()
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Reads the whole file as text; any failure such as a missing or unreadable file is turned
     * into an empty string instead of propagating.
     */
    private fun readFileText(path: String): String {
        return try {
            File(path).readText()
        } catch (_: Exception) {
            ""
        }
    }

    /**
     * True when any entry occurs inside this string; an empty receiver or empty list always gives
     * false, while an empty entry in the list would match every non-empty value.
     */
    private fun String.matchesAny(values: Array<String>): Boolean {
        if (values.isEmpty()) return false
        if (isEmpty()) return false
        // The equality test is covered by contains, since a string always contains itself.
        return values.any { it == this || this.contains(it) }
    }

    /**
     * 从 /proc/cpuinfo 的文本中解析 vendor_id。
     * - x86 常见：GenuineIntel / AuthenticAMD
     * - 只看以 vendor_id 开头的行
     */
    private fun parseVendorId(cpuInfoLower: String): String? {
        // 逐行扫描
        for (line in cpuInfoLower.lineSequence()) {
            // The input is already lowercased, so the key is matched in lower case.
            if (line.startsWith("vendor_id")) {
                // Cuts the 9 characters of "vendor_id" and trims, so the separator stays:
                // "vendor_id\t: GenuineIntel" lowercased becomes ": genuineintel".
                val value = line.substring(9).trim()
                // 只保留常见 x86 vendor 值
                if (value.contains("intel") || value.contains("amd")) return value
            }
        }
        // No vendor_id line, or none naming intel or amd, gives null, which adds no reason to
        // detectX86Arch.
        return null
    }
}
