/*
 * Calls the fingerprint entry points FingerprintSdk.INSTANCE and FingerprinterProvider on the
 * Robolectric application and checks what they return: a hex hash that repeats for the same
 * stability level and differs between levels, device ids read from Settings, the emulator and root
 * check lists built by the two CheckRegistry classes, and the environment and report-info
 * requests. Answers arrive through callbacks, so each test blocks on a latch for at most five
 * seconds before asserting.
 */
package com.valtelin.sdk.peninksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.valtelin.sdk.callback.FingerprintCallback;
import com.valtelin.sdk.check.CheckResult;
import com.valtelin.sdk.check.DetectedSignal;
import com.valtelin.sdk.check2.EmulatorDetector;
import com.valtelin.sdk.device.DeviceInfoProvider;
import com.valtelin.sdk.model.DeviceIdResult;
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel;
import com.valtelin.sdk.rootcheck.RootChecker;
import com.valtelin.sdk.rootcheck.RootDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/**
 * The device fingerprint, device ids and environment checks that FpInitTask collects through
 * FingerprintSdk / FingerprinterProvider at init.
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprinterTest {

    private Context context;

    /**
     * Collects one callback answer: a result is stored as it is and a failure as "failure:" plus
     * its message, so a test can compare either with assertEquals; await fails the test if nothing
     * arrives within five seconds.
     */
    private static final class Wait<T> implements FingerprintCallback<T> {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<Object> got = new AtomicReference<>();
        @Override public void onSuccess(T result) { got.set(result); latch.countDown(); }
        @Override public void onFailure(String msg) { got.set("failure:" + msg); latch.countDown(); }
        Object await() throws InterruptedException {
            assertTrue("no answer from the fingerprinter", latch.await(5, TimeUnit.SECONDS));
            return got.get();
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // A device always sets http.agent; the JVM under Robolectric does not.
        if (System.getProperty("http.agent") == null) {
            // Set only when absent, so a value already present in the JVM is left alone.
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
    }

    @Test
    public void fingerprintIsAStableHashAndNarrowerAtStableLevel() throws Exception {
        Wait<String> first = new Wait<>();
        FingerprintSdk.INSTANCE.requestFingerprint(context, Fingerprinter.Version.V_101, StabilityLevel.STABLE, first);
        Wait<String> again = new Wait<>();
        FingerprintSdk.INSTANCE.requestFingerprint(context, Fingerprinter.Version.V_101, StabilityLevel.STABLE, again);
        Wait<String> unique = new Wait<>();
        FingerprintSdk.INSTANCE.requestFingerprint(context, Fingerprinter.Version.V_101, StabilityLevel.UNIQUE, unique);

        String hash = (String) first.await();
        // The hash must be at least 32 lowercase hex digits, the same version and level must give
        // the same value twice, and UNIQUE must give a value different from STABLE.
        assertTrue(hash, hash.matches("[0-9a-f]{32,}"));
        assertEquals(hash, again.await());
        assertNotEquals(hash, unique.await());
    }

    @Test
    public void deviceIdsLandInTheirOwnFields() throws Exception {
        // A fixed ANDROID_ID is written so that the id fields can be compared against a known
        // value.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<DeviceIdResult> ids = new AtomicReference<>();
        FingerprinterProvider.getFingerprinter(context).getFingerprintResult(Fingerprinter.Version.V_101, it -> {
            ids.set(it);
            done.countDown();
            // The callback is a Kotlin function type, so the Java lambda has to return
            // kotlin.Unit.
            return kotlin.Unit.INSTANCE;
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // no Google services framework here: the device id falls back to the Settings android id
        assertEquals("a1b2c3d4e5f60718", ids.get().getDeviceId());
        assertEquals("a1b2c3d4e5f60718", ids.get().getAndroidId());
        // With no such id available, the gsf field is the empty string, not null.
        assertEquals("", ids.get().getGsfId());
    }

    /**
     * Maps each signal name to its result value; a repeated name would keep only its last value,
     * so the size assertions also show that the names are distinct.
     */
    private static Map<String, String> byName(List<? extends DetectedSignal<CheckResult>> signals) {
        Map<String, String> values = new HashMap<>();
        for (DetectedSignal<CheckResult> signal : signals) {
            values.put(signal.getName(), signal.getValue().getResultValue());
        }
        return values;
    }

    @Test
    public void emulatorAndRootChecksFlagWhatTheyFind() {
        // Shadowed Build values shaped like an emulator image with test-keys give the fingerprint,
        // model and hardware checks and the build-tags root check something to flag.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AP3A/1:userdebug/test-keys");
        ShadowBuild.setModel("sdk_gphone64_x86_64");
        ShadowBuild.setHardware("ranchu");
        ShadowBuild.setTags("test-keys");

        Map<String, String> emulator = byName(new com.valtelin.sdk.check2.CheckRegistry(
            new EmulatorDetector(context, new DeviceInfoProvider(context))).buildChecks(Fingerprinter.Version.V_101));
        // Sixteen emulator signals and eight root signals are expected for V_101, and "1" is the
        // value a flagged check reports.
        assertEquals(emulator.toString(), 16, emulator.size());
        assertEquals("1", emulator.get("checkFingerprint"));
        assertEquals("1", emulator.get("checkModel"));
        assertEquals("1", emulator.get("checkHardware"));

        Map<String, String> root = byName(new com.valtelin.sdk.rootcheck.CheckRegistry(
            new RootDetector(new RootChecker(context))).getChecks(Fingerprinter.Version.V_101));
        assertEquals(root.toString(), 8, root.size());
        assertEquals("1", root.get("checkBuildTags"));
        // an older fingerprint version runs none of the checks
        assertTrue(new com.valtelin.sdk.rootcheck.CheckRegistry(new RootDetector(new RootChecker(context)))
            .getChecks(Fingerprinter.Version.V_3).isEmpty());
    }

    @Test
    public void environmentReportWithoutTheNativeScorerIsEmptyAndReportInfoFails() throws Exception {
        // the envr verdicts come from libPenInkSDK, which is not in this build: the collector
        // hands over an empty map, and the report info request fails
        Wait<Map<String, String>> env = new Wait<>();
        FingerprintSdk.INSTANCE.requestFingerprintInfo(context, Fingerprinter.Version.V_101, StabilityLevel.UNIQUE, env);
        // The empty map arrives as a success, not a failure; only the report-info request turns
        // the empty data into a failure message.
        assertEquals(new HashMap<String, String>(), env.await());
        Wait<Map<String, String>> report = new Wait<>();
        FingerprintSdk.INSTANCE.requestReportInfo(context, Fingerprinter.Version.V_101, StabilityLevel.UNIQUE, report);
        assertEquals("failure:Fingerprint report info is empty!", report.await());
    }
}
