/*
 * Gathers device fingerprint data in three forms: a hash of fingerprint signals, a device-ID
 * result, and key/value report maps that also carry environment-risk fields. Each public operation
 * wraps its work in runCatching, so exceptions from providers or the hasher come back as a failed
 * Result instead of being thrown. The one gap is the newer computeHash path, where signal lookup
 * runs outside runCatching. Every call reads the constructor-supplied providers with the version
 * (and stability level where taken) passed in, and no call depends on another having run first.
 */
package com.valtelin.sdk.peninksdk

import com.valtelin.sdk.model.DeviceIdResult
import com.valtelin.sdk.model.EnvRiskResult
import com.valtelin.sdk.deviceid.DeviceIdSignalsProvider
import com.valtelin.sdk.signals.FingerprintSignal
import com.valtelin.sdk.signals.FingerprintSignalsProvider
import com.valtelin.sdk.report.FpReportSignalsProvider
import com.valtelin.sdk.grouping.SignalSource
import com.valtelin.sdk.hashing.Hasher
import com.valtelin.sdk.check.SignalCollector
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel

/**
 * fpSignalsProvider is public while the other providers are private, and envRiskSignalProvider
 * serves both collectEnvRisk and collectEnvReport.
 */
class FingerprintCollector(
    private val legacyArgs: Fingerprinter.LegacyArgs,
    val fpSignalsProvider: FingerprintSignalsProvider,
    private val fpReportSignalsProvider: FpReportSignalsProvider,
    private val deviceIdSignalsProvider: DeviceIdSignalsProvider,
    private val envRiskSignalProvider: SignalCollector,
    private val envRiskSignalReportProvider: FpReportSignalsProvider
) {
    @Volatile
    private var cachedValues: Map<String, String>? = null

    @Volatile
    private var cachedSignals: DeviceIdResult? = null

    @Volatile
    private var cachedEnvRiskReport: EnvRiskResult? = null

    fun computeHash(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel,
        hasher: Hasher
    ): Result<String> {
        // Versions ordered before legacyThreshold() take the four-part path, and the threshold
        // version and later ones hash a single signal list, so moving a version across the
        // threshold changes which scheme produces its hash.
        return if (version < Fingerprinter.Version.legacyThreshold()) {
            runCatching {
                val part1 = SignalSource
                    .part1(fpSignalsProvider, version, stabilityLevel)
                    .hashSignals(hasher)
                val part2 = SignalSource
                    .part2(fpSignalsProvider, version, stabilityLevel)
                    .hashSignals(hasher)
                val part3 = SignalSource
                    .part3(fpSignalsProvider, version, stabilityLevel)
                    .hashSignals(hasher)
                val part4 = SignalSource
                    .part4(fpSignalsProvider, version, stabilityLevel)
                    .hashSignals(hasher)
                // Each part is hashed on its own, then the four digests are joined in fixed order
                // and hashed again: with part digests a, b, c and d the result is hash("abcd"), so
                // swapping two parts changes the fingerprint.
                hasher.hash(listOf(part1, part2, part3, part4).joinToString(""))
            }
        } else {
            // signalsFor runs outside runCatching here, so an exception it throws propagates to
            // the caller; only failures during hashing become a failed Result.
            fpSignalsProvider
                .signalsFor(version, stabilityLevel)
                .hashSignalsSafely(hasher)
        }
    }

    fun collectDeviceIds(
        version: Fingerprinter.Version
    ): Result<DeviceIdResult> {
        return runCatching {
            // The value from signalsFor becomes the first DeviceIdResult argument, followed by the
            // four id signal values in order A to D; a throw from any of these five reads fails
            // the whole Result.
            deviceIdSignalsProvider.signalsFor(version).value.run {
                DeviceIdResult(
                    this,
                    deviceIdSignalsProvider.idSignalA.value,
                    deviceIdSignalsProvider.idSignalB.value,
                    deviceIdSignalsProvider.idSignalC.value,
                    deviceIdSignalsProvider.idSignalD.value
                )
            }
        }

    }

    fun collectReportSignals(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel
    ): Result<Map<String, String>> {
        return runCatching {
            // associate keeps the last value when two signals share a key, and an empty signal
            // list yields an empty map.
            fpReportSignalsProvider.signalsFor(version, stabilityLevel)
                .associate {
                    it.key to it.value
                }
        }

    }

    private fun List<FingerprintSignal<*>>.hashSignals(hasher: Hasher): String {
        // Descriptions are concatenated in list order with no separator, so the digest depends on
        // the joined text alone: ["ab", "c"] and ["a", "bc"] both hash "abc".
        return hasher.hash(joinToString("") { it.description })
    }

    /**
     * Declared as a member extension, so it can be called only where a FingerprintCollector
     * instance is in scope.
     */
    fun List<FingerprintSignal<*>>.hashSignalsSafely(hasher: Hasher): Result<String> {
        return runCatching { hashSignals(hasher) }
    }

    fun collectEnvRisk(version: Fingerprinter.Version): Result<EnvRiskResult> {
        return runCatching {
            // The collector's EnvRiskResult is returned unchanged, or its exception becomes a
            // failed Result.
            envRiskSignalProvider.collectSignals(version)
        }
    }

    fun collectEnvReport(
        version: Fingerprinter.Version,
        stabilityLevel: StabilityLevel
    ): Result<Map<String, String>> {
        return runCatching {
            envRiskSignalReportProvider.signalsFor(version, stabilityLevel).associate {
                it.key to it.value
            }.toMutableMap().apply {
                // collectSignals runs again here, independently of collectEnvRisk. The envr
                // keys overwrite any same-named report keys, and an exception from either
                // source fails the whole map.
                val value = envRiskSignalProvider.collectSignals(version)
                // All six envr keys are set on every successful call, so they appear even when the
                // report list is empty.
                this["envr1"] = value.rootDetectionResult
                this["envr3"] = value.dualAppDetectionResult
                this["envr2"] = value.emuDetectionResult
                this["envr6"] = value.fridaDetectionResult
                this["envr5"] = value.magiskDetectionResult
                this["envr4"] = value.repackingDetectionResult
            }
        }
    }
}
