package com.valtelin.sdk.device

import android.content.Context
import android.os.Build
import com.valtelin.sdk.system.SystemPropertyAccess
import com.valtelin.sdk.timeout.runWithDefaultTimeout
import com.valtelin.sdk.timeout.runWithTimeout
import com.valtelin.sdk.util.DeviceInfoUtil
import java.io.File

/**
 * Device metadata, resolved **on demand** (no caching).
 *
 * Every read is wrapped in [runWithTimeout] or [runWithDefaultTimeout]. A failed read collapses to a
 * fallback: an empty string for most properties, "unknown" for [getBootId] and [getUuid], and "0"
 * for [getKernelQemu] and [getRootQemu].
 */
class DeviceInfoProvider(private val appContext: Context) : BuildPropsProvider {

    /** Value resolved from the application context via [DeviceInfoUtil.getDeviceClass]. */
    override fun getUserAgent(): String =
        runWithTimeout { DeviceInfoUtil.getDeviceClass(appContext) }.getOrDefault("")

    /** `System.getProperty("http.agent")` — the platform HTTP User-Agent string. */
    override fun getHttpAgent(): String =
        runWithTimeout { System.getProperty("http.agent") }.getOrDefault("")

    /** `os.version` system property — the kernel version reported by the device. */
    override fun getOsVersion(): String =
        runWithTimeout { System.getProperty("os.version") }.getOrDefault("")

    /** `Build.VERSION.SDK_INT` formatted as a decimal string. */
    override fun getSdkInt(): String =
        runWithTimeout { Build.VERSION.SDK_INT.toString() }.getOrDefault("")

    /** `Build.VERSION.RELEASE` — Android release version. */
    override fun getRelease(): String =
        runWithTimeout { Build.VERSION.RELEASE }.getOrDefault("")

    /** `Build.MODEL` — marketing model name. */
    override fun getModel(): String =
        runWithTimeout { Build.MODEL }.getOrDefault("")

    /** `Build.MANUFACTURER` — OEM name. */
    override fun getManufacturer(): String =
        runWithTimeout { Build.MANUFACTURER }.getOrDefault("")

    /** `Build.BRAND` — consumer-visible brand. May differ from manufacturer. */
    override fun getBrand(): String =
        runWithTimeout { Build.BRAND }.getOrDefault("")

    /** `Build.PRODUCT` — product name. */
    override fun getProduct(): String =
        runWithTimeout { Build.PRODUCT }.getOrDefault("")

    /** `Build.DEVICE` — codename for the device. */
    override fun getDevice(): String =
        runWithTimeout { Build.DEVICE }.getOrDefault("")

    /** `Build.BOARD` — name of the underlying hardware board. */
    override fun getBoard(): String =
        runWithTimeout { Build.BOARD }.getOrDefault("")

    /** `Build.HARDWARE` — name of the underlying hardware (can equal board name). */
    override fun getHardware(): String =
        runWithTimeout { Build.HARDWARE }.getOrDefault("")

    /** `Build.getRadioVersion()` — modem firmware version; `null` becomes an empty string. */
    override fun getRadioVersion(): String =
        runWithTimeout { Build.getRadioVersion() ?: "" }.getOrDefault("")

    /** `Build.DISPLAY` — build identifier string displayed in Settings. */
    override fun getDisplay(): String =
        runWithTimeout { Build.DISPLAY }.getOrDefault("")

    /** `Build.FINGERPRINT` — uniquely identifies a build. */
    override fun getFingerprint(): String =
        runWithTimeout { Build.FINGERPRINT }.getOrDefault("")

    /** `Build.BOOTLOADER` — bootloader version. */
    override fun getBootloader(): String =
        runWithTimeout { Build.BOOTLOADER }.getOrDefault("")

    /** `Build.HOST` — hostname of the build server that produced this build. */
    override fun getHost(): String =
        runWithTimeout { Build.HOST }.getOrDefault("")

    /** `Build.TAGS` — comma-separated build tags. */
    override fun getTags(): String =
        runWithTimeout { Build.TAGS }.getOrDefault("")

    /** `Build.TYPE` — build type. */
    override fun getBuildType(): String =
        runWithTimeout { Build.TYPE }.getOrDefault("")

    /** `Build.ID` — release name or branch. */
    override fun getBuildId(): String =
        runWithTimeout { Build.ID }.getOrDefault("")

    /** `Build.VERSION.INCREMENTAL` — auto-generated build identifier. */
    override fun getIncremental(): String =
        runWithTimeout { Build.VERSION.INCREMENTAL }.getOrDefault("")

    /**
     * Reads the system property `ro.kernel.qemu`.
     *
     * Falls back to the string "0" when the read fails.
     */
    override fun getKernelQemu(): String =
        runWithTimeout { SystemPropertyAccess.PropertyLookup.get("ro.kernel.qemu") }.getOrDefault("0")

    /**
     * Reads the system property `ro.root.qemu`.
     *
     * Falls back to the string "0" when the read fails, same as [getKernelQemu].
     */
    override fun getRootQemu(): String =
        runWithTimeout { SystemPropertyAccess.PropertyLookup.get("ro.root.qemu") }.getOrDefault("0")

    /**
     * `ro.board.platform` — chipset / SoC platform name used by the Android system.
     *
     * Falls back to an empty string when the property read fails.
     */
    override fun getBoardPlatform(): String =
        runWithDefaultTimeout {
            // The lookup receives an empty string as its own default, the same value getOrDefault
            // returns when the read throws or runs out of time, so callers see an empty string for
            // both cases and cannot tell which one occurred. This differs from getKernelQemu and
            // getRootQemu, which pass no lookup default and fall back to "0", and it also uses
            // runWithDefaultTimeout instead of runWithTimeout. Changing either fallback on its own
            // would make the result depend on the way the read went wrong, so keep both values
            // equal. Nothing is cached, so every call repeats the property read and the timeout
            // wrapper.
            SystemPropertyAccess.PropertyLookup.get("ro.board.platform", "")
        }.getOrDefault("")

    /**
     * `/proc/sys/kernel/random/uuid` — a random UUID generated by the kernel on each read.
     *
     * Note: this is **not** a stable device identifier. Use [getBootId] for a per-boot identifier.
     */
    override fun getUuid(): String =
        runWithDefaultTimeout { File("/proc/sys/kernel/random/uuid").readText() }
            .getOrDefault("unknown")

    /**
     * `/proc/sys/kernel/random/boot_id` — kernel-assigned UUID for the current boot session.
     *
     * Stable for the duration of the boot but changes after every device reboot.
     */
    override fun getBootId(): String =
        runWithDefaultTimeout { File("/proc/sys/kernel/random/boot_id").readText() }
            .getOrDefault("unknown")
}
