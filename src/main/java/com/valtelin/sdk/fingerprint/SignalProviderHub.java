/*
 * Supplies the version-specific list of SignalSpec entries for four groups: app signals, device
 * personalization signals, app details and system environment signals. Each group is built from
 * its info provider inside a Kotlin lazy delegate. So a provider is read only the first time its
 * getter, or a spec's supplier, asks for it, and the same object is returned afterwards.
 * getSignalSpecs pairs each group's key with a supplier that goes through those getters and lets
 * SignalFactory turn each pair into a spec.
 */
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

public final class SignalProviderHub {
    private final Context context;
    private final EnvSource systemEnvInfoProvider;
    private final AppInfoProvider appInfoProvider;
    private final DevicePersonalizationProvider devicePersonalizationInfoProvider;
    /**
     * One delegate per group; each keeps the object built on its first getValue call, so later
     * calls return that same instance for the life of this hub.
     */
    private final Lazy appSignals$delegate;
    private final Lazy devicePersonalizationSignals$delegate;
    private final Lazy appDetails$delegate;
    private final Lazy systemEnvSignals$delegate;

    /**
     * These builders take the hub explicitly and read its provider; they run only from the lazy
     * initializers set up in the constructor.
     */
    private final SystemEnvSignals newSystemEnvSignals(SignalProviderHub hub) {
        return new SystemEnvSignals(hub.systemEnvInfoProvider.getEnvInfo());
    }

    private final DevicePersonalizationSignals newDevicePersonalizationSignals(SignalProviderHub hub) {
        return new DevicePersonalizationSignals(hub.devicePersonalizationInfoProvider.getPersonalizationInfo());
    }

    private final AppDetails newAppDetails(SignalProviderHub hub) {
        return new AppDetails(hub.appInfoProvider.getAppDetailsInfo());
    }

    /**
     * AppSignals and AppDetails both come from appInfoProvider, through two different methods, and
     * are cached separately.
     */
    private final AppSignals newAppSignals(SignalProviderHub hub) {
        return new AppSignals(hub.appInfoProvider.getAppSignalsInfo());
    }

    public SignalProviderHub(Context context, EnvSource systemEnvInfoProvider, AppInfoProvider appInfoProvider, DevicePersonalizationProvider devicePersonalizationInfoProvider) {
        this.context = context;
        this.systemEnvInfoProvider = systemEnvInfoProvider;
        this.appInfoProvider = appInfoProvider;
        this.devicePersonalizationInfoProvider = devicePersonalizationInfoProvider;
        // Kotlin's lazy with no mode argument synchronizes initialization, so concurrent first
        // calls build the object once; if the initializer throws, the next access tries again.
        this.appSignals$delegate = kotlin.LazyKt.lazy(() -> {
            return this.newAppSignals(this);
        });
        this.devicePersonalizationSignals$delegate = kotlin.LazyKt.lazy(() -> {
            return this.newDevicePersonalizationSignals(this);
        });
        this.appDetails$delegate = kotlin.LazyKt.lazy(() -> {
            return this.newAppDetails(this);
        });
        this.systemEnvSignals$delegate = kotlin.LazyKt.lazy(() -> {
            return this.newSystemEnvSignals(this);
        });
    }

    public final List<SignalSpec<?>> getSignalSpecs(Fingerprinter.Version v, StabilityLevel s) {
        // Building the pairs reads no provider: each supplier calls the cached getter only when it
        // is invoked.
        Pair[] pairs = new Pair[]{kotlin.TuplesKt.to(AppSignals.Companion.getKey(), (Function0<AppSignals>) () -> {
            return cachedAppSignals(this);
        }), kotlin.TuplesKt.to(DevicePersonalizationSignals.Companion.getKey(), (Function0<DevicePersonalizationSignals>) () -> {
            return cachedDevicePersonalizationSignals(this);
        }), kotlin.TuplesKt.to(AppDetails.Companion.getKey(), (Function0<AppDetails>) () -> {
            return cachedAppDetails(this);
        }), kotlin.TuplesKt.to(SystemEnvSignals.Companion.getKey(), (Function0<SystemEnvSignals>) () -> {
            return cachedSystemEnvSignals(this);
        })};
        Iterable suppliers = kotlin.collections.CollectionsKt.listOf((Object[])pairs);

        Object result = null;

        switch (v) {
            case V_101:

                ArrayList<SignalSpec<?>> specs = new ArrayList<>();
                result = specs;

                for (Object element : suppliers) {
                    Pair pair = (Pair)element;
                    // The factory gets version, stability level, key and supplier and may return
                    // null. Null results are skipped, so the list holds at most four specs, in the
                    // order app signals, device personalization, app details, system environment.
                    SignalSpec spec = SignalFactories.SignalFactory.create(v, s, (SignalSpec.SignalSpecKey)pair.getFirst(), (Function0)pair.getSecond());

                    if (spec != null) {
                        specs.add(spec);
                    }
                }

                break;
            default:
                // Other versions get an empty list, and the suppliers built above are dropped
                // without being invoked.
                result = kotlin.collections.CollectionsKt.emptyList();
        }

        return (List<SignalSpec<?>>)result;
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
     * Static bridges used by the suppliers, so each one goes through the lazy getter instead of
     * building a fresh object.
     */
    private static final AppSignals cachedAppSignals(SignalProviderHub hub) {
        return hub.getAppSignals();
    }

    private static final DevicePersonalizationSignals cachedDevicePersonalizationSignals(SignalProviderHub hub) {
        return hub.getDevicePersonalizationSignals();
    }

    private static final AppDetails cachedAppDetails(SignalProviderHub hub) {
        return hub.getAppDetails();
    }

    private static final SystemEnvSignals cachedSystemEnvSignals(SignalProviderHub hub) {
        return hub.getSystemEnvSignals();
    }
}
