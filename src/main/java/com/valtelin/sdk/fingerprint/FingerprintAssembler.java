/*
 * Builds a six-part device fingerprint for a Fingerprinter.Version, one string per detection
 * category. Root, emulator, dual-app and Magisk checks are gathered into an ordered key-to-value
 * map, which is handed with the stored Context to a PenInkSDKNative call. Repacking and Frida each
 * supply a single check whose value is used directly. Whenever a step yields null, the matching
 * field of the default fingerprint from DetectionDefaults is used, and only version V_101 is
 * assembled from live data.
 */
package com.valtelin.sdk.fingerprint;

import android.content.Context;

import com.valtelin.sdk.result.FingerprintResult2;
import com.valtelin.sdk.magisk.MagiskSignalProvider;
import com.valtelin.sdk.repacking.RepackingSignalProvider;
import com.valtelin.sdk.support.DetectionDefaults;
import com.valtelin.sdk.devicecheck.EmulatorSignalProvider;
import com.valtelin.sdk.envcheck.DualAppSignalProvider;
import com.valtelin.sdk.frida.FridaDetectionCache;
import com.valtelin.sdk.peninksdk.Fingerprinter;
import com.valtelin.sdk.peninksdk.PenInkSDKNative;
import com.valtelin.sdk.root.RootSignalProvider;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public final class FingerprintAssembler {


    private final Context context;
    private final RootSignalProvider rootSignalProvider;
    private final EmulatorSignalProvider emulatorSignalProvider;
    private final DualAppSignalProvider dualAppSignalProvider;
    private final RepackingSignalProvider repackingSignalProvider;
    private final MagiskSignalProvider magiskSignalProvider;
    private final FridaDetectionCache fridaDetectionCache;

    /**
     * Only stores the Context and the six sources; no check runs until createFingerprint is
     * called, and the Context is later passed to every native call.
     */
    public FingerprintAssembler(Context context, RootSignalProvider rootDetectedSignalsProvider, EmulatorSignalProvider emulatorDetectedSignalsProvider, DualAppSignalProvider dualAppDetectedSignalsProvider, RepackingSignalProvider repackingDetectedSignalsProvider, MagiskSignalProvider magiskDetectedSignalsProvider, FridaDetectionCache fridaDetectedSignalsProvider) {
        this.context = context;
        this.rootSignalProvider = rootDetectedSignalsProvider;
        this.emulatorSignalProvider = emulatorDetectedSignalsProvider;
        this.dualAppSignalProvider = dualAppDetectedSignalsProvider;
        this.repackingSignalProvider = repackingDetectedSignalsProvider;
        this.magiskSignalProvider = magiskDetectedSignalsProvider;
        this.fridaDetectionCache = fridaDetectedSignalsProvider;
    }


    /**
     * Maps each dual-app check's key to its result's value and passes the map to
     * PenInkSDKNative.cda; a null return falls back to the default fingerprint's dual-app signal.
     */
    private final String computeDualAppSignal(Fingerprinter.Version v) {
        Iterable<CheckBase<CheckConfig>> signals = this.dualAppSignalProvider.getSignals(v);
        // Presizes the map: collectionSizeOrDefault uses the Iterable's size if it is a
        // Collection, else 10, mapCapacity grows that enough to avoid a rehash, and the result is
        // raised to at least 16. For example 20 checks give 27, while 5 checks give 7 and are
        // raised to 16.
        Map<String, String> signalMap = new LinkedHashMap<>(kotlin.ranges.RangesKt.coerceAtLeast(kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(signals, 10)), 16));
        for (CheckBase<CheckConfig> checkBase : signals) {
            // LinkedHashMap keeps the provider's order; if two checks share a key, the later value
            // wins but the entry stays where the key first appeared.
            Pair<String, String> pair = kotlin.TuplesKt.to(checkBase.getKey(), checkBase.getResult().getValue());
            signalMap.put(pair.getFirst(), pair.getSecond());
        }

        String result = PenInkSDKNative.cda(this.context, signalMap);

        // Only null selects the default; any non-null native result, even an empty one, is
        // returned as-is.
        return result == null ? DetectionDefaults.DefaultSignals.getDefaultFingerprint().getDualAppSignal() : result;
    }

    /**
     * Same map-and-native-call path as the dual-app signal, using the emulator checks and
     * PenInkSDKNative.ce.
     */
    private final String computeEmulatorSignal(Fingerprinter.Version v) {

        Iterable<CheckBase<CheckConfig>> signals = this.emulatorSignalProvider.getSignals(v);
        Map<String, String> signalMap = new LinkedHashMap<>(kotlin.ranges.RangesKt.coerceAtLeast(kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(signals, 10)), 16));
        for (CheckBase<CheckConfig> checkBase : signals) {
            Pair<String, String> pair = kotlin.TuplesKt.to((String)checkBase.getKey(), (String)((CheckConfig)checkBase.getResult()).getValue());
            signalMap.put(pair.getFirst(), pair.getSecond());
        }
        String result = PenInkSDKNative.ce(this.context, signalMap);

        return result == null ? DetectionDefaults.DefaultSignals.getDefaultFingerprint().getEmulatorSignal() : result;
    }

    /**
     * Takes one Frida check from the cache instead of a list; a missing check (as for versions
     * other than V_101), a missing result or a null value each fall through to the default Frida
     * signal.
     */
    private final String computeFridaSignal(Fingerprinter.Version v) {
        CheckBase<CheckConfig> detection = this.fridaDetectionCache.getDetectionFor(v);
        String signal = null;

        if (detection != null) {
            String value = null;
            CheckConfig result = detection.getResult();
            if (result != null) {
                value = result.getValue();
            }
            signal = value;
        }
        if (signal == null) {
            signal = DetectionDefaults.DefaultSignals.getDefaultFingerprint().getFridaSignal();
        }

        return signal;
    }

    /**
     * Mirrors computeFridaSignal for the repacking check: no map and no native call, the check's
     * value is returned directly.
     */
    private final String computeRepackingSignal(Fingerprinter.Version v) {
        CheckBase<CheckConfig> detection = this.repackingSignalProvider.getSignal(v);
        String signal = null;

        if (detection != null) {
            String value = null;
            CheckConfig result = detection.getResult();
            if (result != null) {
                value = result.getValue();
            }

            signal = value;
        }
        if (signal == null) {
            signal = DetectionDefaults.DefaultSignals.getDefaultFingerprint().getRepackingSignal();
        }

        return signal;
    }

    /**
     * Magisk checks follow the same map path, passed to PenInkSDKNative.cm.
     */
    private final String computeMagiskSignal(Fingerprinter.Version v) {
        Iterable<CheckBase<CheckConfig>> signals = this.magiskSignalProvider.getSignals(v);
        Map<String, String> signalMap = new LinkedHashMap<>(kotlin.ranges.RangesKt.coerceAtLeast(kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(signals, 10)), 16));

        for (CheckBase<CheckConfig> checkBase : signals) {
            Pair<String, String> pair = kotlin.TuplesKt.to((String)checkBase.getKey(), (String)((CheckConfig)checkBase.getResult()).getValue());
            signalMap.put(pair.getFirst(), pair.getSecond());
        }

        String result = PenInkSDKNative.cm(this.context, signalMap);

        return result == null ? DetectionDefaults.DefaultSignals.getDefaultFingerprint().getMagiskSignal() : result;
    }


    /**
     * Root checks follow the same map path, passed to PenInkSDKNative.cr.
     */
    private final String computeRootSignal(Fingerprinter.Version v) {

        Iterable<CheckBase<CheckConfig>> signals = this.rootSignalProvider.getSignals(v);
        Map<String, String> signalMap = new LinkedHashMap<>(kotlin.ranges.RangesKt.coerceAtLeast(kotlin.collections.MapsKt.mapCapacity(kotlin.collections.CollectionsKt.collectionSizeOrDefault(signals, 10)), 16));
        for (CheckBase<CheckConfig> checkBase : signals) {
            Pair<String, String> pair = kotlin.TuplesKt.to((String)checkBase.getKey(), (String)((CheckConfig)checkBase.getResult()).getValue());
            signalMap.put(pair.getFirst(), pair.getSecond());
        }

        String result = PenInkSDKNative.cr(this.context, signalMap);

        return result == null ? DetectionDefaults.DefaultSignals.getDefaultFingerprint().getRootSignal() : result;
    }
    /**
     * For any version but V_101 no source is consulted and the whole default fingerprint is
     * returned.
     */
    public final FingerprintResult2 createFingerprint(Fingerprinter.Version v) {
        FingerprintResult2 fingerprint;
        switch (v) {
            case V_101:
                // Java evaluates arguments left to right, so the sources run one after another in
                // the order root, emulator, dual-app, repacking, Magisk, Frida, filling the
                // constructor slots in that order.
                fingerprint = new FingerprintResult2(computeRootSignal(v), computeEmulatorSignal(v), this.computeDualAppSignal(v), this.computeRepackingSignal(v), this.computeMagiskSignal(v), this.computeFridaSignal(v));
                break;
            default:
                fingerprint = DetectionDefaults.DefaultSignals.getDefaultFingerprint();
                break;
        }
        return fingerprint;
    }

    }
