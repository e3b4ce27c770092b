package com.valtelin.sdk.peninksdk

import com.valtelin.sdk.hashing.Hasher
import com.valtelin.sdk.model.DeviceIdResult
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Computes fingerprints, device ids and report maps through [collector]. Every request runs on
 * one background thread, so the caller never waits on the signal probes, and its listener is
 * called from that thread.
 */
class Fingerprinter internal constructor(
    private val collector: FingerprintCollector,
    val defaultHasher: Hasher
) {
    private val worker: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "Fingerprinter").apply { isDaemon = true }
    }

    /**
     * Fingerprint versions, oldest first; the declaration order is the comparison order.
     */
    enum class Version {
        V_1,
        V_2,
        V_3,
        V_101;

        companion object {
            /** The first version that hashes one flat signal list. */
            @JvmStatic
            fun legacyThreshold(): Version = V_3

            @JvmStatic
            val latest: Version = V_101
        }
    }

    /**
     * Settings kept for the versions below [Version.legacyThreshold].
     */
    class LegacyArgs

    /** The hash of the signals of [version] at [stabilityLevel]; empty when it can't be made. */
    fun getFingerprint(
        version: Version,
        stabilityLevel: StabilityLevel,
        hasher: Hasher = defaultHasher,
        listener: (String) -> Unit
    ) {
        worker.execute {
            listener(collector.computeHash(version, stabilityLevel, hasher).getOrDefault(""))
        }
    }

    /** The report signals as a map; empty when they can't be read. */
    fun getReportInfo(
        version: Version,
        stabilityLevel: StabilityLevel,
        listener: (Map<String, String>) -> Unit
    ) {
        worker.execute {
            listener(collector.collectReportSignals(version, stabilityLevel).getOrDefault(emptyMap()))
        }
    }

    /** The device ids; the listener is called only when they could be read. */
    fun getFingerprintResult(
        version: Version,
        listener: (DeviceIdResult) -> Unit
    ) {
        worker.execute {
            collector.collectDeviceIds(version).onSuccess(listener)
        }
    }

    /** The environment report with the envr verdicts; empty when it can't be made. */
    fun getFingerprintInfo(
        version: Version,
        stabilityLevel: StabilityLevel,
        listener: (Map<String, String>) -> Unit
    ) {
        worker.execute {
            listener(collector.collectEnvReport(version, stabilityLevel).getOrDefault(emptyMap()))
        }
    }
}
