/*
 * Singleton facade that lazily creates one shared Fingerprinter and forwards four kinds of request
 * to it. Every public request method calls initFingerprinter first, so the static field is set
 * before it is dereferenced. Results come back through Kotlin Function1 lambdas. Each method
 * adapts these to the caller's FingerprintCallback and returns Unit.INSTANCE to end the lambda.
 * The static $default helpers choose defaults from mask bits, then delegate to the matching
 * instance method.
 */
package com.valtelin.sdk.peninksdk;

import android.content.Context;

import com.valtelin.sdk.callback.FingerprintCallback;
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FingerprintSdk {

    private FingerprintSdk() {
    }

    /**
     * Static, so it is shared by every caller of INSTANCE and stays set once created. It is null
     * until the first request arrives.
     */
    private static Fingerprinter fingerprinter;

    /**
     * Creates the Fingerprinter only when none exists. The check is on the static field, so a
     * later call with a different Context reuses the first instance.
     */
    private void initFingerprinter(Context context) {
        if (fingerprinter == null) {
            fingerprinter = FingerprinterProvider.getFingerprinter(context);
        }
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public static void requestFingerprint$default(FingerprintSdk sdk, Context context, Fingerprinter.Version version, StabilityLevel stabilityLevel, FingerprintCallback<String> callback, int mask, Object marker) {
        // Bit 2 selects the version and bit 4 the stability level. For example, mask 6 yields
        // V_101 with STABLE, while mask 2 yields V_101 and keeps the given stability level.
        sdk.requestFingerprint(context, (mask & 2) != 0 ? Fingerprinter.Version.V_101 : version,
                (mask & 4) != 0 ? StabilityLevel.STABLE : stabilityLevel, callback);
    }

    public final void requestFingerprint(Context context, Fingerprinter.Version version, StabilityLevel stabilityLevel, FingerprintCallback<String> callback) {
        initFingerprinter(context);
        // The third argument is the fingerprinter's default hasher.
        fingerprinter.getFingerprint(version, stabilityLevel, fingerprinter.getDefaultHasher(), (Function1<String, Unit>) (it) -> {
            callback.onSuccess(it);
            return Unit.INSTANCE;
        });
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public static void requestReportInfo$default(FingerprintSdk sdk, Context context, Fingerprinter.Version version, StabilityLevel stabilityLevel, FingerprintCallback<Map<String, String>> callback, int mask, Object marker) {
        // Uses the same bit layout as requestFingerprint$default, but the fallback stability level
        // here is UNIQUE rather than STABLE.
        sdk.requestReportInfo(context, (mask & 2) != 0 ? Fingerprinter.Version.V_101 : version,
                (mask & 4) != 0 ? StabilityLevel.UNIQUE : stabilityLevel, callback);
    }

    public final void requestReportInfo(Context context, Fingerprinter.Version version, StabilityLevel stabilityLevel, FingerprintCallback<Map<String, String>> callback) {
        initFingerprinter(context);
        fingerprinter.getReportInfo(version, stabilityLevel, it -> {
            // An empty map is reported as a failure with a fixed message, and onSuccess is not
            // called for it.
            if (it.isEmpty()) {
                callback.onFailure("Fingerprint report info is empty!");
                return Unit.INSTANCE;
            }

            callback.onSuccess(it);
            return Unit.INSTANCE;
        });
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public static void requestFingerprintByVersion$default(FingerprintSdk sdk, Context context, Fingerprinter.Version version, FingerprintCallback<String> callback, int mask, Object marker) {
        sdk.requestFingerprintByVersion(context, (mask & 2) != 0 ? Fingerprinter.Version.V_101 : version, callback);
    }

    public final void requestFingerprintByVersion(Context context, Fingerprinter.Version version, FingerprintCallback<String> callback) {
        initFingerprinter(context);
        fingerprinter.getFingerprintResult(version, it -> {
            // Only the device ID from the returned result reaches the callback.
            callback.onSuccess(it.getDeviceId());
            return Unit.INSTANCE;
        });
    }

    // Each set bit of mask replaces the matching argument with its default value.
    public static void requestFingerprintInfo$default(FingerprintSdk sdk, Context context, Fingerprinter.Version version, StabilityLevel stabilityLevel, FingerprintCallback<Map<String, String>> callback, int mask, Object marker) {
        sdk.requestFingerprintInfo(context, (mask & 2) != 0 ? Fingerprinter.Version.V_101 : version,
                (mask & 4) != 0 ? StabilityLevel.UNIQUE : stabilityLevel, callback);
    }

    public final void requestFingerprintInfo(Context context, Fingerprinter.Version version,
                                             StabilityLevel stabilityLevel,
                                             FingerprintCallback<Map<String, String>> callback) {
        initFingerprinter(context);
        // Unlike requestReportInfo, there is no emptiness check, so an empty map goes to onSuccess
        // as is.
        fingerprinter.getFingerprintInfo(version, stabilityLevel, it -> {
            callback.onSuccess(it);
            return Unit.INSTANCE;
        });
    }

    public static final FingerprintSdk INSTANCE = new FingerprintSdk();

    public final String getVersion() {
        // Fixed SDK version string, independent of any Fingerprinter.Version argument.
        return "1.1.6";
    }
}
