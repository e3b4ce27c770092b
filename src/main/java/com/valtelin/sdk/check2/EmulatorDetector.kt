/*
 * Runs a set of independent emulator checks, each returning a CheckResult whose second value is
 * "1" when the device looks emulated and "0" otherwise. Build-property checks read one value
 * through BuildPropsProvider or Build, lowercase it with Locale.ROOT, and compare it with keyword
 * arrays from EmulatorConfig through matchesAny. Package, file and feature checks walk
 * EmulatorConfig collections and stop at the first hit. Most checks run inside runWithTimeout or
 * runWithDefaultTimeout and fall back to ResultFactory.default when the timed block yields no
 * result. checkSensorCount and the two skip methods use no timeout. No state is shared between
 * calls, so the checks can be invoked in any order.
 */
package com.valtelin.sdk.check2

import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import com.valtelin.sdk.config.EmulatorConfig
import com.valtelin.sdk.system.SystemPropertyAccess
import com.valtelin.sdk.bridge.ResultFactory
import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.PackageUtil
import com.valtelin.sdk.device.BuildPropsProvider
import com.valtelin.sdk.timeout.runWithDefaultTimeout
import com.valtelin.sdk.timeout.runWithTimeout
import java.io.File
import java.util.Locale

/**
 * 模拟器检测实现
 *
 * 配置数据来自 [EmulatorConfig]。
 *
 * 匹配策略：
 *  - **精确匹配**（equals）：Manufacturer、Hardware，未命中时再做关键字匹配
 *  - **双向包含**（contains）：设备属性（转小写后）与关键字列表的比对
 */
class EmulatorDetector(
    private val context: Context,
    private val buildProvider: BuildPropsProvider
) : EmulatorChecker {

    /**
     * Log tag used only by the debug output of the two intent checks.
     */
    private val tag = "EmulatorDetector"

    /**
     * The fingerprint is read directly from Build, not from buildProvider. A detected message
     * shows the lowercased value and an unknown message shows the raw value, and the keyword
     * checks below follow the same pattern.
     */
    override fun checkFingerprint(): CheckResult = runWithTimeout {
        val fp = Build.FINGERPRINT
        val fpLower = fp.lowercase(Locale.ROOT)
        if (matchesAny(EmulatorConfig.fingerprintKeywords, fpLower)) {
            CheckResult("Fingerprint[$fpLower] check: Emulator detected!", "1")
        } else {
            CheckResult("Fingerprint[$fp] check: Unknown", "0")
        }
    }.getOrDefault(ResultFactory.default)

    /**
     * Each map entry holds either one Intent or an array of Intents. An entry flags the device
     * when any of its Intents resolves through PackageUtil, and the first such key name is
     * reported. A value of any other type, including null, counts as no hit.
     */
    override fun checkPkgActivityIntent(): CheckResult = runWithDefaultTimeout {
        val intentFilters = EmulatorConfig.activityIntentFilters
        for (name in intentFilters.keys) {
            val value = intentFilters[name]

            var isEmulator = false
            when (value) {
                is Array<*> -> {
                    // Every Intent in the array is queried before the decision, so each result
                    // gets logged. An element that is not an Intent throws ClassCastException
                    // inside the timed block.
                    val tempRes = value.map {
                        it to PackageUtil.checkPkgByActivityIntent(context, it as Intent)
                    }
                    LogHelper.d(tag, "checkPkgActivityIntentFilter $name:${tempRes.joinToString()}")
                    // Equivalent to any { it.second }: true when at least one Intent resolved.
                    isEmulator = tempRes.firstOrNull{ it.second }?.let{ true } ?: false
                }
                is Intent -> {
                    val tempRes = PackageUtil.checkPkgByActivityIntent(context, value)
                    LogHelper.d(tag, "checkPkgActivityIntentFilter $name:$tempRes")
                    isEmulator = tempRes
                }
            }

            // Returning from the lambda ends the scan at the first flagged key, so the map's
            // iteration order decides which name is reported.
            if (isEmulator) return@runWithDefaultTimeout CheckResult("$name Emulator detected!", "1")
        }
        CheckResult("PkgActivityIntent check: Emulator unknown!", "0")
    }.getOrDefault(ResultFactory.default)

    override fun checkBaseband(): CheckResult = runWithTimeout {
        val bb = buildProvider.getRadioVersion()
        val bbLower = bb.lowercase(Locale.ROOT)
        if (matchesAny(EmulatorConfig.basebandKeywords, bbLower)) {
            CheckResult("BaseBand[$bbLower] check: Emulator detected!", "1")
        } else {
            CheckResult("BaseBand[$bb] check: Unknown", "0")
        }
    }.getOrDefault(ResultFactory.default)

    override fun checkProduct(): CheckResult = runWithTimeout {
        val product = buildProvider.getProduct()
        val productLower = product.lowercase(Locale.ROOT)
        if (matchesAny(EmulatorConfig.productKeywords, productLower)) {
            CheckResult("Product[$productLower] check: Emulator detected!", "1")
        } else {
            CheckResult("Product[$product] check: Unknown", "0")
        }
    }.getOrDefault(ResultFactory.default)

    override fun checkBootloader(): CheckResult = runWithTimeout {
        val bl = buildProvider.getBootloader()
        val blLower = bl.lowercase(Locale.ROOT)
        if (matchesAny(EmulatorConfig.bootloaderKeywords, blLower)) {
            CheckResult("Bootloader[$blLower] check: Emulator detected!", "1")
        } else {
            CheckResult("Bootloader[$bl] check: Unknown", "0")
        }
    }.getOrDefault(ResultFactory.default)

    /**
     * Returns the fallback result without inspecting the device.
     */
    override fun skipCheck(): CheckResult{
        return ResultFactory.default
    }

    override fun checkPlatform(): CheckResult = runWithTimeout {
        val platform = buildProvider.getBoardPlatform()
        val platformLower = platform.lowercase(Locale.ROOT)
        if (matchesAny(EmulatorConfig.platformKeywords, platformLower)) {
            CheckResult("Platform[$platformLower] check: Emulator detected!", "1")
        } else {
            CheckResult("Platform[$platform] check: Unknown", "0")
        }
    }.getOrDefault(ResultFactory.default)

    override fun checkModel(): CheckResult = runWithTimeout {
        val model = buildProvider.getModel()
        val modelLower = model.lowercase(Locale.ROOT)
        if (matchesAny(EmulatorConfig.modelKeywords, modelLower)) {
            CheckResult("Model[$modelLower] check: Emulator detected!", "1")
        } else {
            CheckResult("Model[$model] check: Unknown", "0")
        }
    }.getOrDefault(ResultFactory.default)

    /**
     * This check is not wrapped in a timeout, so any exception from the service lookup or the cast
     * reaches the caller. The threshold is strict: 9 sensors gives "1", and 10 gives "0".
     */
    override fun checkSensorCount(): CheckResult {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL)
        return if (sensorList.size < 10) {
            CheckResult("Sensor count[${sensorList.size}] less than 10!", "1")
        } else {
            CheckResult("Sensor count legal!", "0")
        }
    }

    override fun checkKernelQemu(): CheckResult = runWithTimeout {
        // Only the exact string "1" flags the device; every other value yields "0".
        if (buildProvider.getKernelQemu() == "1") {
            CheckResult("KernelQemu check: Emulator detected!", "1")
        } else {
            CheckResult("KernelQemu check: Emulator unknown !", "0")
        }
    }.getOrDefault(ResultFactory.default)

    override fun checkHardware(): CheckResult = runWithTimeout {
        val hw = buildProvider.getHardware()
        val hwLower = hw.lowercase(Locale.ROOT)
        when {
            // The exact set lookup uses the lowercased hardware value, whereas checkManufacturer
            // looks up the raw value. On a miss, the keyword match runs next.
            EmulatorConfig.hardwareExact.contains(hwLower) ->
                CheckResult("Hardware[$hwLower] check: Emulator detected!", "1")

            matchesAny(EmulatorConfig.hardwareKeywords, hwLower) ->
                CheckResult("Hardware[$hwLower] check: Emulator detected!", "1")

            else -> CheckResult("Hardware[$hw] check: Emulator unknown !", "0")
        }
    }.getOrDefault(ResultFactory.default)

    /**
     * Flags the first entry of requiredFeatures that the package manager does not report. An empty
     * list yields "0".
     */
    override fun checkFeatures(): CheckResult = runWithDefaultTimeout {
        val featureMap = EmulatorConfig.requiredFeatures
        for (feature in featureMap) {
            if (!context.packageManager.hasSystemFeature(feature)) {
                return@runWithDefaultTimeout CheckResult("Feature[$feature] unsupported!", "1")
            }
        }
        CheckResult("All features supported!", "0")
    }.getOrDefault(ResultFactory.default)

    override fun checkBoard(): CheckResult = runWithTimeout {
        val board = buildProvider.getBoard()
        val boardLower = board.lowercase(Locale.ROOT)
        if (matchesAny(EmulatorConfig.boardKeywords, boardLower)) {
            CheckResult("Board[$boardLower] check: Emulator detected!", "1")
        } else {
            CheckResult("Board[$board] check: Unknown", "0")
        }
    }.getOrDefault(ResultFactory.default)

    override fun checkBuildProperties(): CheckResult = runWithDefaultTimeout {
        val propNameList = EmulatorConfig.buildPropNames.toList()
        // PropertyLookup does all the matching, and its pair is used unchanged as the message and
        // the code.
        val pair = SystemPropertyAccess.PropertyLookup.lookup(context, propNameList)
        CheckResult(pair.first, pair.second)
    }.getOrDefault(ResultFactory.default)

    override fun checkRootQemu(): CheckResult = runWithTimeout {
        // Follows the same rule as checkKernelQemu: only "1" counts.
        if (buildProvider.getRootQemu() == "1") {
            CheckResult("RootQemu check: Emulator detected!", "1")
        } else {
            CheckResult("RootQemu check: Emulator unknown !", "0")
        }
    }.getOrDefault(ResultFactory.default)

    override fun skipCheckAlt(): CheckResult{
        return ResultFactory.default
    }

    override fun checkManufacturer(): CheckResult = runWithTimeout {
        val mid = buildProvider.getManufacturer()
        val midLower = mid.lowercase(Locale.ROOT)
        when {
            // 精确匹配使用原始值，关键字匹配使用小写值
            EmulatorConfig.manufacturerExact.contains(mid) ->
                CheckResult("Manufacturer[$midLower] check: Emulator detected!", "1")

            matchesAny(EmulatorConfig.manufacturerKeywords, midLower) ->
                CheckResult("Manufacturer[$midLower] check: Emulator detected!", "1")

            else -> CheckResult("Manufacturer[${mid}] check: Unknown", "0")
        }
    }.getOrDefault(ResultFactory.default)

    /**
     * Each entry maps a name to one path or to an array of paths. A key flags the device when any
     * of its paths exists, and the first flagged key is returned. Other value types count as no
     * hit.
     */
    override fun checkSuspectFiles(): CheckResult = runWithDefaultTimeout {
        val suspectFilesMap = EmulatorConfig.suspectFiles
        for (propName in suspectFilesMap.keys) {
            val value = suspectFilesMap[propName]
            var isEmulator = false
            when (value) {
                is Array<*> -> {
                    val tempRes = value.map {
                        // Null elements pass the String? cast and map to false; elements that are
                        // not strings throw ClassCastException.
                        pathExists(it as String?)
                    }
                    isEmulator = tempRes.firstOrNull{ it }?.let{ true } ?: false
                }
                is String -> {
                    isEmulator = pathExists(value)
                }
            }

            if (isEmulator) return@runWithDefaultTimeout CheckResult("$propName Emulator detected!", "1")
        }
        CheckResult("SuspectFile check: Emulator unknown!", "0")
    }.getOrDefault(ResultFactory.default)

    /**
     * Mirrors checkPkgActivityIntent, but resolves the Intents as broadcast receivers through
     * PackageUtil.
     */
    override fun checkPkgReceiverIntent(): CheckResult = runWithDefaultTimeout {
        val intentFilters = EmulatorConfig.receiverIntentFilters
        for (name in intentFilters.keys) {
            val value = intentFilters[name]
            var isEmulator = false
            when (value) {
                is Array<*> -> {
                    val tempRes = value.map {
                        it to PackageUtil.checkPkgByReceiverIntent(context, it as Intent)
                    }
                    LogHelper.d(
                        tag,
                        "checkPkgReceiverIntentFilter ${name}:${tempRes.joinToString()}"
                    )
                    isEmulator = tempRes.firstOrNull{ it.second }?.let{ true } ?: false
                }
                is Intent -> {
                    val tempRes = PackageUtil.checkPkgByReceiverIntent(context, value)
                    LogHelper.d(tag, "checkPkgReceiverIntentFilter ${name}:${tempRes}")
                    isEmulator = tempRes
                }
            }
            if (isEmulator) return@runWithDefaultTimeout CheckResult("$name Emulator detected!", "1")
        }
        CheckResult("PkgReceiverIntent check: Emulator unknown!", "0")
    }.getOrDefault(ResultFactory.default)

    /**
     * Case-sensitive three-way match: the target equals a keyword, a keyword contains the target,
     * or the target contains a keyword. For target "abcd", keyword "bc" hits through
     * target.contains, and keyword "xabcdx" hits through it.contains. Keywords are not lowercased
     * here. A null or empty target returns false, while an empty keyword would match any non-empty
     * target.
     */
    private fun matchesAny(values: Array<String>, target: String?): Boolean {
        if (values.isNullOrEmpty() || target.isNullOrEmpty()) return false
        return values.any { it == target || it.contains(target) || target.contains(it) }
    }

    /**
     * A null or empty path returns false. Any exception from File.exists, such as a
     * SecurityException, is treated as the path not existing.
     */
    private fun pathExists(path: String?): Boolean {
        if (path.isNullOrEmpty()) return false
        return try { File(path).exists() } catch (e: Exception) { false }
    }
}
