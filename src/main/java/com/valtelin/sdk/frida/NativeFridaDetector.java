/*
 * Produces a Frida check result by calling PenInkSDKNative.cf with the stored Context and an empty
 * map. The return value is wrapped in a CheckConfig with an empty first argument, and the default
 * signal from DetectionDefaults is used when SafeRunner reports a failure.
 */
package com.valtelin.sdk.frida;

import android.content.Context;

import com.valtelin.sdk.support.DetectionDefaults;
import com.valtelin.sdk.util.SafeRunner;
import com.valtelin.sdk.fingerprint.CheckConfig;
import com.valtelin.sdk.peninksdk.PenInkSDKNative;

import kotlin.Result;

public final class NativeFridaDetector implements FridaDetector {
    private final android.content.Context context;

    public NativeFridaDetector(Context context) {
        this.context = context;
    }

    @Override
    public CheckConfig detect() {
        // Compute result (may return kotlin.Result)
        Object foundResult = SafeRunner.runSafely(() -> {
            return createResult();
        });
        // The default is fetched on every call, even when the native call succeeds.
        CheckConfig defDefaultSignals = DetectionDefaults.DefaultSignals.getDefaultSignal();

        // Extract success value if not failure, otherwise use fallback
        Object result = (foundResult instanceof Result.Failure) ? defDefaultSignals : foundResult;

        // The cast holds on the success path because that value is whatever createResult built.
        return (CheckConfig) result;
    }

    private final CheckConfig createResult() {
        return new CheckConfig(
                "",
                PenInkSDKNative.cf(this.context, kotlin.collections.MapsKt.emptyMap())
        );
    }
}
