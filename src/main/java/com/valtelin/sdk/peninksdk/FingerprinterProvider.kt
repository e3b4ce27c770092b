/*
 * Builds a new Fingerprinter on each call from one set of collaborators. Build info feeds both the
 * fingerprint signals and the emulator check, and the fingerprint signals also feed the report
 * signals. Four id sources are merged into the device id signals, and seven environment checks are
 * merged into one SignalCollector. All of these go into a FingerprintCollector, which the
 * Fingerprinter pairs with a hasher, and nothing is kept between calls.
 */
package com.valtelin.sdk.peninksdk

import android.content.Context
import com.valtelin.sdk.check.SignalCollector
import com.valtelin.sdk.check2.EmulatorDetector
import com.valtelin.sdk.device.CpuInfoReader
import com.valtelin.sdk.device.DeviceInfoProvider
import com.valtelin.sdk.device.EnvironmentProbe
import com.valtelin.sdk.deviceid.DeviceIdSignalsProvider
import com.valtelin.sdk.fridacheck.FridaCheckProvider
import com.valtelin.sdk.fridacheck.NativeFridaDetector
import com.valtelin.sdk.hashing.DefaultHasher
import com.valtelin.sdk.hex.ContextIdProvider
import com.valtelin.sdk.hex.GsfAndroidIdProvider
import com.valtelin.sdk.hex.MediaDrmIdProvider
import com.valtelin.sdk.hex.SettingsAndroidIdProvider
import com.valtelin.sdk.magisk.CheckRunner
import com.valtelin.sdk.magisk.MagiskDetectorImpl
import com.valtelin.sdk.repacking.ContextRepackingDetector
import com.valtelin.sdk.repacking.RepackingCheckFactory
import com.valtelin.sdk.report.FpReportSignalsProvider
import com.valtelin.sdk.risk.EnvironmentRiskChecker
import com.valtelin.sdk.risk.SignalCheckRegistry
import com.valtelin.sdk.rootcheck.RootChecker
import com.valtelin.sdk.rootcheck.RootDetector
import com.valtelin.sdk.signals.FingerprintSignalsProvider

/**
 * Wires a [Fingerprinter] to the device sources, the id providers and the environment checks
 * (root, emulator, dual app, repackaging, Magisk, Frida).
 */
object FingerprinterProvider {

    @JvmStatic
    fun getFingerprinter(context: Context): Fingerprinter {
        // The application context keeps the providers built here from holding an Activity that was
        // passed in; the given context is used only when applicationContext is null.
        val app = context.applicationContext ?: context
        // One instance is shared by the signals provider and the emulator detector, so both read
        // the same build data.
        val buildProps = DeviceInfoProvider(app)
        val signals = FingerprintSignalsProvider(app, buildProps, CpuInfoReader(), EnvironmentProbe(app))
        val reportSignals = FpReportSignalsProvider(signals)
        val deviceIds = DeviceIdSignalsProvider(
            GsfAndroidIdProvider(app.contentResolver),
            SettingsAndroidIdProvider(app.contentResolver),
            MediaDrmIdProvider(),
            ContextIdProvider(app)
        )
        val envRisk = SignalCollector(
            app,
            com.valtelin.sdk.rootcheck.CheckRegistry(RootDetector(RootChecker(app))),
            com.valtelin.sdk.check2.CheckRegistry(EmulatorDetector(app, buildProps)),
            SignalCheckRegistry(EnvironmentRiskChecker(app)),
            RepackingCheckFactory(ContextRepackingDetector(app)),
            CheckRunner(MagiskDetectorImpl(app)),
            FridaCheckProvider(NativeFridaDetector(app))
        )
        // reportSignals fills two parameter slots with the same object.
        val collector = FingerprintCollector(
            Fingerprinter.LegacyArgs(),
            signals,
            reportSignals,
            deviceIds,
            envRisk,
            reportSignals
        )
        return Fingerprinter(collector, DefaultHasher())
    }
}
