package com.valtelin.sdk.fingerprint;

import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;

/**
 * Static helpers that always build and return a new list; the source list is never modified and
 * the kept items stay in their input order.
 */
public final class SignalFilter {

    /**
     * Filters versioned signals based on their stabilityLevel.
     *
     * @param source The list of signals to filter.
     * @param stabilityLevel The level of stability to filter signals based on.
     *                       - [StabilityLevel.STABLE]: only stable signals.
     *                       - [StabilityLevel.OPTIMAL]: stable + optimal.
     *                       - [StabilityLevel.UNIQUE]: all signals.
     * @return A filtered list of signals that satisfy the stabilityLevel criteria.
     */
    public static final List<FingerprintSignal<?>> filterByStabilityLevel(List<? extends FingerprintSignal<?>> source, StabilityLevel stabilityLevel) {
        List<FingerprintSignal<?>> result = new ArrayList<>();
        for (FingerprintSignal<?> item : source) {
            // Levels are cumulative: STABLE keeps only STABLE signals, OPTIMAL also keeps OPTIMAL
            // ones, and UNIQUE keeps every item whatever its own level. The switch sits inside the
            // loop, so a null level throws NullPointerException only when source is non-empty.
            switch (stabilityLevel) {
                case STABLE:
                    if (item.getStability() == StabilityLevel.STABLE) result.add(item);
                    break;
                case OPTIMAL:
                    if (item.getStability() == StabilityLevel.STABLE || item.getStability() == StabilityLevel.OPTIMAL) result.add(item);
                    break;
                case UNIQUE:
                    result.add(item);
                    break;
                // Reached only by a StabilityLevel constant without a case above.
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
        return result;
    }

    /**
     * Filters versioned signals based on the current [version] of the fingerprint.
     *
     * A signal is included if:
     *  - It was added before or during the current [version].
     *  - It has not been removed or was removed after the current [version].
     *
     * @param source The list of signals to filter.
     * @param version The current version of the fingerprint being generated.
     * @return A filtered list of signals valid for the given version.
     */
    public static final List<FingerprintSignal<?>> filterByVersion(List<? extends FingerprintSignal<?>> source, int version) {
        List<FingerprintSignal<?>> result = new ArrayList<>();
        for (FingerprintSignal<?> item : source) {
            // removedVersion is exclusive and null means never removed: a signal removed in 3 is
            // kept for version 2 but dropped at 3 and later.
            boolean isValp = item.getRemovedVersion() == null || item.getRemovedVersion() > version;
            // addedVersion is inclusive and must be at least 1: added in 2 is kept for versions 2
            // and up, while 0 or a negative value is never kept.
            boolean validFrom = item.getAddedVersion() >= 1 && item.getAddedVersion() <= version;
            if (isValp && validFrom) result.add(item);
        }
        return result;
    }
}
