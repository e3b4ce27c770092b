/*
 * Builds an EnvRiskResult of six detection strings for a fingerprint version. collectSignals
 * drives it: for V_101 it calls six private builders, each asking one provider for that version's
 * checks, and for any other version it returns ResultFactory's default result without running a
 * check. The root, emulator, dual-app and Magisk builders flatten their checks into an ordered
 * name-to-value map and pass it, with the context, to a PenInkSDKNative method. The repackaging
 * builder and the one reading the Frida provider take a single signal's value directly. Every
 * builder substitutes the matching field of the default result when it ends up with null.
 */
package com.valtelin.sdk.check;

import android.content.Context;

import com.valtelin.sdk.bridge.ResultFactory;
import com.valtelin.sdk.magisk.CheckRunner;
import com.valtelin.sdk.model.EnvRiskResult;
import com.valtelin.sdk.peninksdk.Fingerprinter;
import com.valtelin.sdk.peninksdk.PenInkSDKNative;
import com.valtelin.sdk.risk.SignalCheckRegistry;
import com.valtelin.sdk.rootcheck.CheckRegistry;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.ranges.RangesKt;

public final class SignalCollector {
    /**
     * Passed to each PenInkSDKNative call along with the map of check values.
     */
    private final Context context;
    private final CheckRegistry rootSignalsProvider;
    private final com.valtelin.sdk.check2.CheckRegistry emulatorSignalsProvider;
    private final SignalCheckRegistry dualAppSignalsProvider;
    private final com.valtelin.sdk.repacking.RepackingCheckFactory repackSignalsProvider;
    private final CheckRunner magiskSignalsProvider;
    private final com.valtelin.sdk.fridacheck.FridaCheckProvider fridaSignalsProvider;

    public SignalCollector(Context context, CheckRegistry rootDetectedSignalsProvider,
                    com.valtelin.sdk.check2.CheckRegistry emulatorDetectedSignalsProvider, SignalCheckRegistry dualAppDetectedSignalsProvider,
                    com.valtelin.sdk.repacking.RepackingCheckFactory repackingDetectedSignalsProvider, CheckRunner magiskDetectedSignalsProvider,
                    com.valtelin.sdk.fridacheck.FridaCheckProvider fridaDetectedSignalsProvider) {


        this.context = context;
        this.rootSignalsProvider = rootDetectedSignalsProvider;
        this.emulatorSignalsProvider = emulatorDetectedSignalsProvider;
        this.dualAppSignalsProvider = dualAppDetectedSignalsProvider;
        this.repackSignalsProvider = repackingDetectedSignalsProvider;
        this.magiskSignalsProvider = magiskDetectedSignalsProvider;
        this.fridaSignalsProvider = fridaDetectedSignalsProvider;
    }

    /**
     * Maps each dual-app check's name to its CheckResult value and lets PenInkSDKNative.cda turn
     * that map into the result string; a null from cda becomes the default dual-app result.
     */
    private String buildDualAppSignals(Fingerprinter.Version version) {
        final Iterable checks = this.dualAppSignalsProvider.buildChecks(version);
        // Presizes the map from the check count, or from 10 when the Iterable is not a Collection,
        // through mapCapacity, and then raises the result to at least 16. For example, 20 checks
        // give 20 / 0.75 + 1 = 27, while the fallback of 10 gives 14, which becomes 16.
        final int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(checks
                , 10)), 16);
        final Map<String, String> fingerprintIntermediary = new LinkedHashMap<>(capacity);
        // Entries keep check order, and a later check whose name was already seen overwrites the
        // earlier value. A value that is not a CheckResult makes the cast throw
        // ClassCastException.
        for (Object element : checks) {
            final DetectedSignal signal = (DetectedSignal) element;
            final Pair fingerprintPair = TuplesKt.to(signal.getName(), ((CheckResult) signal.getValue()).getResultValue());
            fingerprintIntermediary.put((String) fingerprintPair.getFirst(), (String) fingerprintPair.getSecond());
        }

        String dualAppInfo = PenInkSDKNative.cda(this.context, fingerprintIntermediary);
        if (dualAppInfo == null) {
            dualAppInfo = ResultFactory.Companion.getDefaultEnvRisk().getDualAppDetectionResult();
        }
        return dualAppInfo;
    }

    /**
     * Uses the same flattening as the dual-app builder, over the emulator checks.
     * PenInkSDKNative.ce produces the string, and the default emulator result covers null.
     */
    private String buildEmulatorSignals(Fingerprinter.Version version) {
        Iterable emulatorSignals = this.emulatorSignalsProvider.buildChecks(version);
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(emulatorSignals,
                10)), 16);
        final Map<String, String> fingerprintIntermediary = new LinkedHashMap<>(capacity);
        for (Object element : emulatorSignals) {
            final DetectedSignal signal = (DetectedSignal) element;
            final Pair fingerprintPair = TuplesKt.to(signal.getName(), ((CheckResult) signal.getValue()).getResultValue());
            fingerprintIntermediary.put((String) fingerprintPair.getFirst(), (String) fingerprintPair.getSecond());
        }
        String emulatorInfo = PenInkSDKNative.ce(this.context, fingerprintIntermediary);
        if (emulatorInfo == null) {
            emulatorInfo = ResultFactory.Companion.getDefaultEnvRisk().getEmuDetectionResult();
        }

        return emulatorInfo;
    }

    /**
     * Reads the one signal that fridaSignalsProvider returns for the version, not a Magisk
     * provider. A missing signal, a null CheckResult or a null result value all fall back to the
     * default Frida result.
     */
    private String getMagiskSignal(Fingerprinter.Version version) {
        String fridaInfo;
        final DetectedSignal<CheckResult> magiskSignal = this.fridaSignalsProvider.forVersion(version);
        if (magiskSignal != null) {
            final CheckResult magSignal = magiskSignal.getValue();
            if (magSignal != null) {
                fridaInfo = magSignal.getResultValue();
            } else {
                fridaInfo = null;
            }
        } else {
            fridaInfo = null;
        }

        if (fridaInfo == null) {
            fridaInfo = ResultFactory.Companion.getDefaultEnvRisk().getFridaDetectionResult();
        }
        return fridaInfo;
    }

    /**
     * Reads the single repackaging signal for the version. As with the Frida read, a null at any
     * of the three steps yields the default repackaging result.
     */
    private String buildRepackSignals(Fingerprinter.Version version) {
        String repackingInfo;
        final DetectedSignal<CheckResult> repackingSignalsInfo = this.repackSignalsProvider.forVersion(version);
        if (repackingSignalsInfo != null) {
            final CheckResult repackingSignals = repackingSignalsInfo.getValue();
            if (repackingSignals != null) {
                repackingInfo = repackingSignals.getResultValue();
            } else {
                repackingInfo = null;
            }
        } else {
            repackingInfo = null;
        }

        if (repackingInfo == null) {
            repackingInfo = ResultFactory.Companion.getDefaultEnvRisk().getRepackingDetectionResult();
        }
        return repackingInfo;
    }

    /**
     * Flattens the checks from magiskSignalsProvider.runChecks into a name-to-value map for
     * PenInkSDKNative.cm, and falls back to the default Magisk result when cm returns null.
     */
    private String buildMagiskSignals(Fingerprinter.Version version) {
        Iterable magiskSignals = this.magiskSignalsProvider.runChecks(version);
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(magiskSignals,
                10)), 16);

        final Map<String, String> magiskIntermediary = new LinkedHashMap<>(capacity);
        for (Object element : magiskSignals) {
            final DetectedSignal signal = (DetectedSignal) element;
            final Pair fingerprintPair = TuplesKt.to(signal.getName(), ((CheckResult) signal.getValue()).getResultValue());
            magiskIntermediary.put((String) fingerprintPair.getFirst(), (String) fingerprintPair.getSecond());
        }

        String magiskInfo = PenInkSDKNative.cm(this.context, magiskIntermediary);
        if (magiskInfo == null) {
            magiskInfo = ResultFactory.Companion.getDefaultEnvRisk().getMagiskDetectionResult();
        }

        return magiskInfo;
    }

    /**
     * Flattens the root checks from getChecks in the same way and hands them to
     * PenInkSDKNative.cr; the default root result covers null.
     */
    private String buildRootSignals(Fingerprinter.Version version) {
        Iterable rootSignals = this.rootSignalsProvider.getChecks(version);
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(rootSignals,
                10)), 16);
        final Map<String, String> fingerprintIntermediary = new LinkedHashMap<>(capacity);
        for (Object element : rootSignals) {
            final DetectedSignal signal = (DetectedSignal) element;
            final Pair fingerprintPair = TuplesKt.to(signal.getName(), ((CheckResult) signal.getValue()).getResultValue());
            fingerprintIntermediary.put((String) fingerprintPair.getFirst(), (String) fingerprintPair.getSecond());
        }

        String rootInfo = PenInkSDKNative.cr(this.context, fingerprintIntermediary);
        if (rootInfo == null) {
            rootInfo = ResultFactory.Companion.getDefaultEnvRisk().getRootDetectionResult();
        }
        return rootInfo;
    }

    /**
     * Java evaluates the constructor arguments left to right. For V_101, the root checks therefore
     * run first, then the emulator, dual-app, repackaging and Magisk checks, and the
     * Frida-provider read comes last; each builder runs exactly once.
     */
    public final EnvRiskResult collectSignals(Fingerprinter.Version version) {
        final EnvRiskResult signalsResult;
        // A null version throws NullPointerException here, because switching on an enum reads its
        // ordinal.
        switch (version) {
            case V_101:
                signalsResult = new EnvRiskResult(this.buildRootSignals(version), this.buildEmulatorSignals(version)
                        , this.buildDualAppSignals(version), this.buildRepackSignals(version), this.buildMagiskSignals(version),
                        this.getMagiskSignal(version));
                break;
            // Every version other than V_101 skips all providers and native calls.
            default:
                signalsResult = ResultFactory.Companion.getDefaultEnvRisk();
        }
        return signalsResult;
    }
}
