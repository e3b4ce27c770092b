/*
 * Gathers 32 device, build, package, network and locale readings into typed signal objects and
 * filters them by fingerprint version and stability level. The list is built on the first read of
 * allSignals and then reused, so changing readings such as battery level or network type reflect
 * that moment. Each private reader catches its own failure and yields a neutral value (0, an empty
 * string, list or array), so one failing reader does not stop the list. signalsFor serves the
 * fingerprint, reportSignalsFor the reports; both go through inVersion.
 */
package com.valtelin.sdk.signals

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.text.format.DateFormat
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView
import com.valtelin.sdk.device.BuildPropsProvider
import com.valtelin.sdk.device.CameraInfo
import com.valtelin.sdk.device.CpuSource
import com.valtelin.sdk.device.EnvSource
import com.valtelin.sdk.peninksdk.FingerprintSdk
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import java.util.Locale

/**
 * Builds every device signal once, on first use, from the device sources, and hands out the ones
 * a fingerprint version and stability level take.
 */
class FingerprintSignalsProvider(
    private val context: Context,
    private val buildProps: BuildPropsProvider,
    private val cpu: CpuSource,
    private val env: EnvSource
) {

    /** Every signal, in a fixed order: the order decides the fingerprint text. */
    val allSignals: List<FingerprintSignal<*>> by lazy {
        // All readers run here, once; lazy's default synchronized mode means concurrent first
        // reads still build the list only once.
        listOf(
            DeviceModelSignal(buildProps.getModel()),
            BuildHardwareSignal(buildProps.getHardware()),
            DeviceBasebandSignal(buildProps.getRadioVersion()),
            BootloaderSignal(buildProps.getBootloader()),
            DeviceBoardPlatformSignal(buildProps.getBoardPlatform()),
            BuildKernelQemuSignal(buildProps.getKernelQemu()),
            KernelVersionSignal(buildProps.getOsVersion()),
            CpuCoreCountSignal(cpu.getProcessorCount()),
            CpuMaxFreqSignal(cpu.getMaxFrequency()),
            CpuMinFreqSignal(cpu.getMinFrequency()),
            TotalRamSignal(readTotalRam()),
            TotalStorageSignal(readTotalStorage()),
            DeviceSensorCountSignal(readSensorCount()),
            CameraInfoSignal(readCameras()),
            BatteryFullCapacitySignal(readBatteryFullCapacity()),
            BatterySignal(readBattery()),
            GpServiceVersionSignal(env.getPlayServicesVersion()),
            GpStoreVersionSignal(env.getPlayStoreVersion()),
            WebviewKernelVersionSignal(readWebViewVersion()),
            UserAgentSignal(buildProps.getHttpAgent()),
            PackageNameSignal(context.packageName),
            PackageVersionCodeSignal(readVersionCode()),
            PackageVersionNameSignal(readVersionName()),
            PenInkSdkVersionSignal(FingerprintSdk.INSTANCE.version),
            ImportantFilesSignal(env.getFileStats()),
            EnvironmentSignal(env.getInstalledAppFlags()),
            CountrySignal(Locale.getDefault().country),
            OperatorSignal(readOperator()),
            NetTypeSignal(readNetType()),
            DnsServerIpSignal(readDnsServers()),
            Time12Or24Signal(if (DateFormat.is24HourFormat(context)) "24" else "12"),
            TouchExplorationSignal(readTouchExploration())
        )
    }

    /**
     * The signals of [version] at [stabilityLevel] that the fingerprint still uses: added at or
     * before [version], not yet removed, not marked removed, and at least as stable as asked
     * (STABLE takes only stable signals, OPTIMAL adds optimal ones, UNIQUE takes all).
     */
    fun signalsFor(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<*>> =
        inVersion(version, stabilityLevel).filter { !it.isRemoved }

    /** Like [signalsFor], but keeping the signals marked removed, for the reports. */
    fun reportSignalsFor(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<*>> =
        inVersion(version, stabilityLevel)

    /**
     * All three tests must pass. Added-in is inclusive and removed-in exclusive: a signal added in
     * version A and removed in C is kept for A and B but not C. Stability compares enum ordinals,
     * so the choice depends on StabilityLevel declaring STABLE, OPTIMAL, UNIQUE in that order;
     * reordering the enum changes which signals are taken.
     */
    private fun inVersion(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<*>> =
        allSignals.filter { signal ->
            val info = signal.info
            val removedIn = info.removedInVersion
            info.addedInVersion <= version &&
                (removedIn == null || version < removedIn) &&
                info.stabilityLevel.ordinal <= stabilityLevel.ordinal
        }

    /**
     * Total RAM in bytes as the system reports it, or 0 when it can't be read.
     */
    private fun readTotalRam(): Long = try {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val info = ActivityManager.MemoryInfo()
        am.getMemoryInfo(info)
        info.totalMem
    } catch (e: Exception) {
        0L
    }

    private fun readTotalStorage(): Long = try {
        // Full size of the data partition in bytes, not the free space.
        StatFs(Environment.getDataDirectory().path).totalBytes
    } catch (e: Exception) {
        0L
    }

    /**
     * Counts every sensor of every type, so several sensors of one type all count.
     */
    private fun readSensorCount(): Int = try {
        (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).getSensorList(Sensor.TYPE_ALL).size
    } catch (e: Exception) {
        0
    }

    private fun readCameras(): List<CameraInfo> = try {
        val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        manager.cameraIdList.map { id ->
            val chars = manager.getCameraCharacteristics(id)
            // A missing lens-facing or orientation value is stored as -1 and the camera is kept; a
            // failure on any single camera empties the whole list.
            CameraInfo(
                id,
                chars.get(CameraCharacteristics.LENS_FACING) ?: -1,
                chars.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: -1
            )
        }
    } catch (e: Exception) {
        emptyList()
    }

    /** The battery design capacity in mAh from the power profile, or "" when unknown. */
    private fun readBatteryFullCapacity(): String = try {
        // PowerProfile is internal to the platform, so it is reached by reflection; catching
        // Throwable also covers linkage errors, not only exceptions.
        val profileClass = Class.forName("com.android.internal.os.PowerProfile")
        val profile = profileClass.getConstructor(Context::class.java).newInstance(context)
        val capacity = profileClass.getMethod("getBatteryCapacity").invoke(profile) as Double
        // The fraction is dropped: 3999.9 becomes "3999".
        capacity.toLong().toString()
    } catch (e: Throwable) {
        ""
    }

    /** Battery level in percent, or "" when unknown. */
    private fun readBattery(): String = try {
        // Registering a null receiver for the sticky battery broadcast returns its last Intent
        // without subscribing to later ones.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val level = intent?.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) ?: -1
        val scale = intent?.getIntExtra(BatteryManager.EXTRA_SCALE, -1) ?: -1
        // Both extras must be valid; level 37 on scale 50 gives 37 * 100 / 50 = "74", with integer
        // division rounding down.
        if (level >= 0 && scale > 0) (level * 100 / scale).toString() else ""
    } catch (e: Exception) {
        ""
    }

    private fun readWebViewVersion(): String = try {
        // getCurrentWebViewPackage exists only from API 26; below that, or with no WebView
        // package, the value is empty.
        if (Build.VERSION.SDK_INT >= 26) WebView.getCurrentWebViewPackage()?.versionName.orEmpty() else ""
    } catch (e: Throwable) {
        ""
    }

    @Suppress("DEPRECATION")
    private fun readVersionCode(): String = try {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // longVersionCode, from API 28, holds the full 64-bit code; older devices fall back to the
        // int versionCode.
        if (Build.VERSION.SDK_INT >= 28) info.longVersionCode.toString() else info.versionCode.toString()
    } catch (e: Exception) {
        ""
    }

    private fun readVersionName(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
    } catch (e: Exception) {
        ""
    }

    private fun readOperator(): String = try {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).networkOperatorName.orEmpty()
    } catch (e: Exception) {
        ""
    }

    private fun readNetType(): String = try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork)
        // The first matching transport wins in this order, so a network with both Wi-Fi and VPN
        // transports reports "wifi"; no active network gives "none".
        when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> "vpn"
            else -> "other"
        }
    } catch (e: Exception) {
        ""
    }

    private fun readDnsServers(): Array<String> = try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Servers whose hostAddress is null are dropped; missing link properties give an empty
        // array.
        cm.getLinkProperties(cm.activeNetwork)?.dnsServers?.mapNotNull { it.hostAddress }?.toTypedArray()
            ?: emptyArray()
    } catch (e: Exception) {
        emptyArray()
    }

    private fun readTouchExploration(): String = try {
        val am = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        // "1" when touch exploration is on, "0" when off; "" only when the service can't be read.
        if (am.isTouchExplorationEnabled) "1" else "0"
    } catch (e: Exception) {
        ""
    }
}
