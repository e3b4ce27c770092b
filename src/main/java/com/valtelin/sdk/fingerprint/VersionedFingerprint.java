package com.valtelin.sdk.fingerprint;

import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;

import java.util.List;

/**
 * An abstract base class for versioned device fingerprint generation.
 *
 * This class is responsible for computing a fingerprint string based on a
 * [SignalGroup] and a [StabilityLevel] threshold. The fingerprint is
 * computed by first filtering the source signals and then building
 * a deterministic string using the [buildFingerprint] method.
 *
 * Subclasses must provide the actual signal source by implementing
 * [getSource].
 *
 * @param T The type of [SignalGroup] used as the fingerprint source.
 * @property version The version of the fingerprint algorithm. Used to
 *                   filter signals that were added or removed in specific versions.
 */
public abstract class VersionedFingerprint<T extends SignalGroup> {
    /**
     * Fixed at construction with no range check; SignalFilter.filterByVersion drops every signal
     * for a version below 1.
     */
    private final int version;

    public VersionedFingerprint(int version) {
        this.version = version;
    }

    /**
     * Returns the associated signal group that this fingerprint will use.
     */
    public abstract T getSource();

    /**
     * Returns the version number of this fingerprint.
     *
     * Signals included in the source must match this version
     * to be considered during fingerprint generation.
     */
    public final int getVersion() {
        return version;
    }

    /**
     * Calls [computeFingerprint], using [StabilityLevel.OPTIMAL] when bit 0 of the mask is set.
     */
    public static String computeFingerprint$default(VersionedFingerprint<?> fingerprint, StabilityLevel stabilityLevel, int mask, Object unused) {
        // Any non-null last argument is rejected with UnsupportedOperationException before the
        // mask is read.
        if (unused != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: fingerprint");
        }
        // Only bit 0 is read: mask 1 ignores the passed level and uses OPTIMAL, while mask 0
        // passes the given level through, even when it is null.
        return fingerprint.computeFingerprint((mask & 1) != 0 ? StabilityLevel.OPTIMAL : stabilityLevel);
    }

    /**
     * Computes the fingerprint string based on the given stability level.
     *
     * @param stabilityLevel The minimum stability level required to include
     *                       a signal in the fingerprint. Signals below this
     *                       level will be excluded from fingerprint generation.
     * @return A deterministic, human-readable string representation of
     *         the included signals.
     */
    public abstract String computeFingerprint(StabilityLevel stabilityLevel);

    /**
     * Builds the fingerprint string from a filtered list of signals.
     *
     * This method concatenates the string representation of each signal
     * (as defined by its [toString] method) in the given list.
     *
     * @param signals A list of signals to use for fingerprint generation.
     * @param stabilityLevel The stability level threshold used for filtering.
     * @return A deterministic, human-readable string representation of
     *         the included signals.
     */
    protected final String buildFingerprint(List<? extends FingerprintSignal<?>> signals, StabilityLevel stabilityLevel) {
        StringBuilder acc = new StringBuilder();
        // Only stability is filtered here; the version of this fingerprint is not applied, so a
        // signal outside getVersion stays in unless the caller already removed it.
        List<FingerprintSignal<?>> filtered = SignalFilter.filterByStabilityLevel(signals, stabilityLevel);
        for (FingerprintSignal<?> item : filtered) {
            // Pieces are joined with no separator, so the output depends on list order and on each
            // toString; "ab"+"c" and "a"+"bc" both give "abc". An empty list gives an empty
            // string.
            acc.append(item.toString());
        }
        return acc.toString();
    }
}
