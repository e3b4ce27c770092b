/*
 * Keeps three values fixed at construction next to the name and value it passes to Signal: the
 * fingerprint version the signal joined in, the version it left in, and how stable it is. All
 * three getters are final, so a subclass can change how its value prints but not the versions or
 * stability that selection reads.
 */
package com.valtelin.sdk.fingerprint;

import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;

/**
 * A {@link Signal} that a versioned fingerprint is built from: it carries the fingerprint version
 * it was added in, the version it was removed in (null while still used) and its stability level.
 * {@link SignalFilter} selects signals by these values; toString gives the text that is hashed.
 *
 * @param <T> The type of the signal value.
 */
public abstract class FingerprintSignal<T> extends Signal<T> {
    private final int addedVersion;
    private final Integer removedVersion;
    private final StabilityLevel stability;

    public FingerprintSignal(String name, T value, int addedVersion, Integer removedVersion, StabilityLevel stability) {
        super(name, value);
        this.addedVersion = addedVersion;
        this.removedVersion = removedVersion;
        this.stability = stability;
    }

    public final int getAddedVersion() {
        return addedVersion;
    }

    public final Integer getRemovedVersion() {
        return removedVersion;
    }

    public final StabilityLevel getStability() {
        return stability;
    }
}
