/*
 * Each partN asks the provider again for the full signal list of the given version and stability
 * level, then keeps only the titles of its group. Because filter keeps order, each part follows
 * the provider's order. The parts depend only on these title sets, so moving a title between sets
 * changes the hashed groups.
 */
package com.valtelin.sdk.grouping

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.FingerprintSignal
import com.valtelin.sdk.signals.FingerprintSignalsProvider

/**
 * The four signal groups the legacy fingerprint versions hash one by one: hardware, operating
 * system, device state and installed software, then network and locale. Each group keeps the
 * provider's order.
 */
object SignalSource {

    /**
     * Titles are matched exactly against FingerprintSignal.title. The three sets share no title,
     * so no signal lands in two of the first three parts.
     */
    private val HARDWARE = setOf(
        "deviceModel", "buildHardware", "deviceBaseband", "bootloader", "deviceBoardPlatform",
        "cpuCoreCnt", "cpuMaxFreq", "cpuMinFreq", "totalRam", "totalStorage", "deviceSensorCnt",
        "cameraInfo", "batteryFullCapacity"
    )
    private val SYSTEM = setOf(
        "buildKernelQemu", "kernelVersion", "webviewKernelVersion", "userAgent", "importantFilesInfo"
    )
    private val SOFTWARE = setOf(
        "gpServiceVersion", "gpStoreVersion", "packageName", "packageVersionCode",
        "packageVersionName", "penInkSDKVersion", "envr7", "battery"
    )

    /**
     * Example: for provider titles [userAgent, deviceModel, battery], part1 gives [deviceModel],
     * part2 gives [userAgent] and part3 gives [battery].
     */
    fun part1(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<*>> =
        provider.signalsFor(version, stabilityLevel).filter { it.title in HARDWARE }

    fun part2(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<*>> =
        provider.signalsFor(version, stabilityLevel).filter { it.title in SYSTEM }

    fun part3(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<*>> =
        provider.signalsFor(version, stabilityLevel).filter { it.title in SOFTWARE }

    /**
     * This is the catch-all group. Any title found in none of the three sets lands here, including
     * titles the provider adds later.
     */
    fun part4(provider: FingerprintSignalsProvider, version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<FingerprintSignal<*>> =
        provider.signalsFor(version, stabilityLevel).filter {
            // A signal is in part4 only when it is in no other part, so the four parts together
            // cover every signal exactly once.
            it.title !in HARDWARE && it.title !in SYSTEM && it.title !in SOFTWARE
        }
}
