package com.valtelin.sdk.fingerprint;

import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;

import java.util.List;

/**
 * Abstract base class to group related fingerprint signals.
 *
 * Subclasses should implement [getSignals] to supply a list of
 * signals measured or computed from the device or network.
 */
public abstract class SignalGroup {
    /**
     * Returns the list of signals collected for this group.
     */
    public abstract List<FingerprintSignal<?>> getSignals();

    /**
     * Filters the signals by version and stability level.
     *
     * Only signals that:
     * - match or exceed the [stabilityLevel]
     * - were added before or during [version]
     * - are not removed or removed after [version]
     * will be included in the result.
     *
     * @param version The version to filter against (e.g., 1, 2).
     * @param stabilityLevel The stability threshold (e.g., STABLE, OPTIMAL, UNIQUE).
     * @return A filtered list of compatible signals for this group.
     */
    public final List<FingerprintSignal<?>> filterSignals(int version, StabilityLevel stabilityLevel) {
        // Both filters only keep or drop items and keep the input order, so running stability
        // before version gives the same list as the reverse order; getSignals order is preserved.
        List<FingerprintSignal<?>> stabilityFiltered = SignalFilter
            .filterByStabilityLevel(getSignals(), stabilityLevel);
        return SignalFilter.filterByVersion(stabilityFiltered, version);
    }
}
