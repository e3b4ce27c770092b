/*
 * Read-only tables with no logic of their own. @JvmField and @JvmStatic make them plain static
 * members for Java callers. The keyword arrays hold lowercase fragments, while the Exact arrays
 * hold whole values in their original case. The three maps come from linkedMapOf, so they iterate
 * in declaration order. Each map value is either a single item or an array, so readers must check
 * its type. Each Magisk binary in names is looked for under each directory in values.
 */
package com.valtelin.sdk.config

import android.content.Intent
import android.net.Uri

/**
 * The signatures the environment checks compare the device against: emulator keywords for the
 * Build values (matched in either direction, lowercase), exact values, files, intents and
 * features, and the Magisk binary names, search paths and manager packages.
 */
object EmulatorConfig {

    @JvmField
    val fingerprintKeywords = arrayOf("generic", "unknown", "emulator", "sdk_gphone", "vbox", "test-keys", "ttvm", "nox", "genymotion")

    @JvmField
    val basebandKeywords = arrayOf("1.0.0.0")

    @JvmField
    val productKeywords = arrayOf("sdk", "google_sdk", "sdk_x86", "sdk_gphone", "vbox86p", "emulator", "simulator", "nox", "ttvm", "andy", "droid4x", "genymotion")

    @JvmField
    val bootloaderKeywords = arrayOf("nox")

    @JvmField
    val platformKeywords = arrayOf("android_x86", "vbox86", "nox")

    @JvmField
    val modelKeywords = arrayOf("google_sdk", "emulator", "android sdk built for x86", "sdk_gphone", "droid4x", "andy", "nox", "ttvm", "genymotion")

    /**
     * Exact values must equal the whole hardware string; the keyword list below holds shorter
     * fragments, such as "ttvm" for "ttvm_x86".
     */
    @JvmField
    val hardwareExact = arrayOf("goldfish", "ranchu", "vbox86", "nox", "ttvm_x86", "android_x86")

    @JvmField
    val hardwareKeywords = arrayOf("goldfish", "ranchu", "vbox86", "nox", "ttvm")

    @JvmField
    val boardKeywords = arrayOf("nox", "unknown", "goldfish", "ranchu")

    /**
     * These entries keep mixed case, unlike the keyword lists. A case-sensitive comparison
     * therefore needs the exact spelling shown.
     */
    @JvmField
    val manufacturerExact = arrayOf("Genymotion", "unknown", "Andy", "MIT", "TiantianVM", "nox", "bignox")

    @JvmField
    val manufacturerKeywords = arrayOf("genymotion", "andy", "tiantianvm", "bignox")

    /** System features every real phone has. */
    @JvmField
    val requiredFeatures = arrayOf(
        "android.hardware.bluetooth",
        "android.hardware.camera",
        "android.hardware.telephony"
    )

    /** Properties that only emulators set. */
    @JvmField
    val buildPropNames = arrayOf("init.svc.qemud", "init.svc.qemu-props", "qemu.hw.mainkeys", "qemu.sf.fake_camera", "ro.kernel.android.qemud", "ro.bootimage.build.fingerprint.emu")

    /** Name -> a path (String) or paths (Array<String>) that exist on that emulator. */
    @JvmField
    val suspectFiles: Map<String, Any> = linkedMapOf(
        "Qemu" to arrayOf("/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so", "/sys/qemu_trace", "/system/bin/qemu-props"),
        "Genymotion" to arrayOf("/dev/socket/genyd", "/dev/socket/baseband_genyd"),
        "Nox" to arrayOf("/system/bin/nox-prop", "/system/bin/noxd", "/system/lib/libnoxd.so"),
        "Andy" to arrayOf("/dev/andy", "/system/bin/androVM-prop"),
        "BlueStacks" to arrayOf("/data/app/com.bluestacks.appmart-1.apk", "/data/bluestacks.prop", "/sys/module/bstpgaipc"),
        "TianTian" to "/system/bin/ttVM-prop"
    )

    /** Name -> an Intent (or Intents) whose activity only that emulator's own apps answer. */
    @JvmField
    val activityIntentFilters: Map<String, Any> = linkedMapOf(
        "BlueStacks" to Intent(Intent.ACTION_VIEW).setPackage("com.bluestacks.appmart"),
        "Nox" to Intent(Intent.ACTION_VIEW).setPackage("com.bignox.app.store.hd"),
        "MuMu" to Intent(Intent.ACTION_VIEW, Uri.parse("mumu://")),
        "Genymotion" to Intent(Intent.ACTION_MAIN).setPackage("com.genymotion.superuser")
    )

    /** Name -> an Intent (or Intents) only that emulator's receivers answer. */
    @JvmField
    val receiverIntentFilters: Map<String, Any> = linkedMapOf(
        "BlueStacks" to Intent("com.bluestacks.home.action").setPackage("com.bluestacks.home"),
        "Nox" to Intent(Intent.ACTION_BOOT_COMPLETED).setPackage("com.bignox.appcenter")
    )

    /** Magisk binary names looked up in [values]. */
    @JvmField
    val names = arrayOf("magisk", "magiskhide", "magiskpolicy", "magiskinit")

    /** Paths searched for the Magisk binaries. */
    @JvmField
    val values = arrayOf("/sbin/", "/system/bin/", "/system/xbin/", "/data/adb/", "/data/adb/magisk/", "/cache/", "/data/local/bin/", "/data/local/xbin/", "/dev/")

    /** Magisk manager packages. */
    @JvmStatic
    fun defaults(): Array<String> = arrayOf("com.topjohnwu.magisk", "io.github.vvb2060.magisk", "io.github.huskydg.magisk")
}
