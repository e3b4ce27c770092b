/*
 * Runs the Frida detector at most once per cache and hands the wrapped result to V_101 requests,
 * returning null for every other version.
 */
package com.valtelin.sdk.frida;

import com.valtelin.sdk.fingerprint.CheckBase;
import com.valtelin.sdk.fingerprint.CheckConfig;
import com.valtelin.sdk.peninksdk.Fingerprinter;

import kotlin.Lazy;

public final class FridaDetectionCache {
    private final FridaDetector fridaDetector;

    /**
     * Synchronized lazy: concurrent first callers share one detection, and a throwing detector is
     * retried on the next access.
     */
    private final Lazy cachedDetection = kotlin.LazyKt.lazy(() -> this.createDetection());

    public FridaDetectionCache(FridaDetector fridaDetector) {
        this.fridaDetector = fridaDetector;
    }

    public final CheckBase<CheckConfig> getDetectionFor(Fingerprinter.Version v) {
        return switch (v) {
            case V_101 -> getCachedDetection();
            default -> null;
        };
    }

    public final FridaResult getCachedDetection() {
        return (FridaResult) this.cachedDetection.getValue();
    }

    private final FridaResult createDetection() {
        return new FridaResult(this.fridaDetector.detect());
    }
}
