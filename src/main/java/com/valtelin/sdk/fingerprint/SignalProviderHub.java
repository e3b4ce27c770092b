package com.valtelin.sdk.fingerprint;

import android.content.Context;

import com.valtelin.sdk.device.AppInfoProvider;
import com.valtelin.sdk.device.DevicePersonalizationProvider;
import com.valtelin.sdk.device.EnvSource;
import com.valtelin.sdk.signals.AppDetails;
import com.valtelin.sdk.signals.AppSignals;
import com.valtelin.sdk.signals.DevicePersonalizationSignals;
import com.valtelin.sdk.signals.SignalSpec;
import com.valtelin.sdk.signals.SystemEnvSignals;
import com.valtelin.sdk.support.SignalFactories;
import com.valtelin.sdk.peninksdk.Fingerprinter;
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

/**
 * Each signal group is built lazily from its provider at most once per hub and then shared by the
 * getters and by getSignalSpecs.
 */
public final class SignalProviderHub {
    private final Context context;
    private final EnvSource systemEnvInfoProvider;
    private final AppInfoProvider appInfoProvider;
    private final DevicePersonalizationProvider devicePersonalizationInfoProvider;
    private final Lazy appSignals$delegate;
    private final Lazy devicePersonalizationSignals$delegate;
    private final Lazy appDetails$delegate;
    private final Lazy systemEnvSignals$delegate;

    /**
     * These four build fresh values from the providers and are only called by the lazy delegates.
     */
    private final SystemEnvSignals systemEnvSignals_delegate$lambda$0(SignalProviderHub this$0) {
        return new SystemEnvSignals(this$0.systemEnvInfoProvider.getEnvInfo());
    }

    private final DevicePersonalizationSignals devicePersonalizationSignals_delegate$lambda$1(SignalProviderHub this$0) {
        return new DevicePersonalizationSignals(this$0.devicePersonalizationInfoProvider.getPersonalizationInfo());
    }

    private final AppDetails appDetails_delegate$lambda$2(SignalProviderHub this$0) {
        return new AppDetails(this$0.appInfoProvider.getAppDetailsInfo());
    }

    private final AppSignals appSignals_delegate$lambda$3(SignalProviderHub this$0) {
        return new AppSignals(this$0.appInfoProvider.getAppSignalsInfo());
    }

    public SignalProviderHub(Context context, EnvSource systemEnvInfoProvider, AppInfoProvider appInfoProvider, DevicePersonalizationProvider devicePersonalizationInfoProvider) {
        this.context = context;
        this.systemEnvInfoProvider = systemEnvInfoProvider;
        this.appInfoProvider = appInfoProvider;
        this.devicePersonalizationInfoProvider = devicePersonalizationInfoProvider;
        this.appSignals$delegate = kotlin.LazyKt.lazy(() -> {
            return this.appSignals_delegate$lambda$3(this);
        });
        this.devicePersonalizationSignals$delegate = kotlin.LazyKt.lazy(() -> {
            return this.devicePersonalizationSignals_delegate$lambda$1(this);
        });
        this.appDetails$delegate = kotlin.LazyKt.lazy(() -> {
            return this.appDetails_delegate$lambda$2(this);
        });
        this.systemEnvSignals$delegate = kotlin.LazyKt.lazy(() -> {
            return this.systemEnvSignals_delegate$lambda$0(this);
        });
    }

    /**
     * Returns one spec per signal group the factory accepts, in the order app, personalization,
     * app details, system env. V_101 gets a new mutable list each call; other versions get an
     * empty list.
     */
    public final List<SignalSpec<?>> getSignalSpecs(Fingerprinter.Version v, StabilityLevel s) {
        // Suppliers go through the cached getters, so a provider is queried only if the factory
        // invokes its supplier, and never twice.
        Pair[] pairs = new Pair[]{kotlin.TuplesKt.to(AppSignals.Companion.getKey(), (Function0<AppSignals>) () -> {
            return appSignals_delegate$lambda$4(this);
        }), kotlin.TuplesKt.to(DevicePersonalizationSignals.Companion.getKey(), (Function0<DevicePersonalizationSignals>) () -> {
            return devicePersonalizationSignals_delegate$lambda$5(this);
        }), kotlin.TuplesKt.to(AppDetails.Companion.getKey(), (Function0<AppDetails>) () -> {
            return appDetails_delegate$lambda$6(this);
        }), kotlin.TuplesKt.to(SystemEnvSignals.Companion.getKey(), (Function0<SystemEnvSignals>) () -> {
            return systemEnvSignals_delegate$lambda$7(this);
        })};
        Iterable $this$flatMapTo$iv = kotlin.collections.CollectionsKt.listOf((Object[])pairs);

        Object self = null;

        switch (v) {
            case V_101:

                ArrayList<SignalSpec<?>> destination$iv$iv = new ArrayList<>();
                self = destination$iv$iv;

                for (Object element$iv$iv : $this$flatMapTo$iv) {
                    Pair pair = (Pair)element$iv$iv;
                    SignalSpec obj = SignalFactories.SignalFactory.create(v, s, (SignalSpec.SignalSpecKey)pair.getFirst(), (Function0)pair.getSecond());

                    // A null from the factory means the group is skipped for this version and
                    // stability level.
                    if (obj != null) {
                        destination$iv$iv.add(obj);
                    }
                }

                break;
            default:
                self = kotlin.collections.CollectionsKt.emptyList();
        }

        return (List<SignalSpec<?>>)self;
    }

    public final AppDetails getAppDetails() {
        return (AppDetails)this.appDetails$delegate.getValue();
    }

    public final SystemEnvSignals getSystemEnvSignals() {
        return (SystemEnvSignals)this.systemEnvSignals$delegate.getValue();
    }

    public final DevicePersonalizationSignals getDevicePersonalizationSignals() {
        return (DevicePersonalizationSignals)this.devicePersonalizationSignals$delegate.getValue();
    }

    public final AppSignals getAppSignals() {
        return (AppSignals)this.appSignals$delegate.getValue();
    }

    /**
     * Routes through the getter rather than building directly, so specs share the cached instance.
     */
    private static final AppSignals appSignals_delegate$lambda$4(SignalProviderHub this$0) {
        return this$0.getAppSignals();
    }

    private static final DevicePersonalizationSignals devicePersonalizationSignals_delegate$lambda$5(SignalProviderHub this$0) {
        return this$0.getDevicePersonalizationSignals();
    }

    private static final AppDetails appDetails_delegate$lambda$6(SignalProviderHub this$0) {
        return this$0.getAppDetails();
    }

    private static final SystemEnvSignals systemEnvSignals_delegate$lambda$7(SignalProviderHub this$0) {
        return this$0.getSystemEnvSignals();
    }
}
