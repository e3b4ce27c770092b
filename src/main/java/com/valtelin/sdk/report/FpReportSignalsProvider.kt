/*
 * Turns the signals selected for a fingerprint version and stability level into title and
 * description pairs for reports, leaving the selection itself to
 * FingerprintSignalsProvider.reportSignalsFor.
 */
package com.valtelin.sdk.report

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.FingerprintSignalsProvider

/**
 * The device signals as report entries: each signal's title with its description. Signals marked
 * removed from the fingerprint are still reported.
 */
class FpReportSignalsProvider(private val signalsProvider: FingerprintSignalsProvider) {

    /** One reported signal. */
    data class ReportEntry(val key: String, val value: String)

    /**
     * Entries keep the order of allSignals; the key is the signal's title and the value its
     * description.
     */
    fun signalsFor(version: Fingerprinter.Version, stabilityLevel: StabilityLevel): List<ReportEntry> =
        signalsProvider.reportSignalsFor(version, stabilityLevel).map { ReportEntry(it.title, it.description) }
}
