/*
 * Runs the fingerprint init task once under Robolectric and checks what it leaves in
 * FingerprintStorage and FingerprintManager when report info cannot be had. The test first forces
 * regeneration and env-risk requests through the shared LAASGlobalSettings, then seeds stale
 * fingerprints, a version stamp and an env snapshot. After execute() it reads the restored
 * snapshot at once. It then polls storage until the clearing shows up, since that work ends after
 * execute() returns. The two settings are saved beforehand and put back in finally, so later tests
 * see their old values.
 */
package com.valtelin.sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.fingerprint2.FingerprintManager;
import com.valtelin.sdk.fingerprint3.FingerprintStorage;
import com.valtelin.sdk.global.GlobalSDKApi;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The fingerprint init task as GlobalSDKApi queues it. The report info and the envr verdicts
 * come from libPenInkSDK, which is not in this build: the task takes its failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class FpInitTaskTest {

    @Test
    public void failedReportInfoDropsTheStoredFingerprintAndKeepsTheStoredEnvSnapshot() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gives the JVM an http.agent property only when none is set; a value already present is
        // left untouched.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        // Both settings are read before they are changed so the finally block can put back exactly
        // what was there.
        LAASGlobalSettings settings = SDKInformation.getInstance().getRiverSDKSettings(context);
        String fpConfig = settings.getSdkFpConfig();
        String envRisk = settings.getRequestEnvRisk();
        settings.setSdkFpConfig(String.valueOf(FingerprintManager.MODE_FORCE_REGEN));
        settings.setRequestEnvRisk("1");
        FingerprintStorage storage = FingerprintStorage.INSTANCE;
        storage.setServerFingerprint(context, "stale-server-token");
        storage.setClientFingerprint(context, "stale-client-fp");
        storage.setFpByPeninkVersion(context, "1.1.6");
        // Of these fields only envr1 qualifies: envr2 holds "-3", whose minus sign is not a digit,
        // and "other" is not an envr field.
        storage.setEnvRiskSnapshot(context, "{\"envr1\":\"17\",\"envr2\":\"-3\",\"other\":\"5\"}");
        try {
            new FpInitTask(context, new GlobalSDKApi()).execute();

            // the stored envr snapshot is restored at once, keeping only all-digit envr fields
            assertEquals(Collections.singletonMap("envr1", "17"), FingerprintManager.INSTANCE.getEnvRiskSnapshot());

            // Polls every 20 ms for at most 5 seconds and stops as soon as the server fingerprint
            // reads empty, so a fast task does not cost the full wait.
            long end = System.currentTimeMillis() + 5000;
            while (!storage.getServerFingerprint(context).isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // no report info: the local fingerprint is cleared rather than sent stale
            assertEquals("", storage.getServerFingerprint(context));
            // The stored version stamp is cleared together with the fingerprint.
            assertEquals("", storage.getFpByPeninkVersion(context));
            // the detect gave no verdict, so none is set
            FingerprintManager.INSTANCE.awaitDetectBlocking(5000);
            assertNull(FingerprintManager.INSTANCE.getFpToken());
        } finally {
            // Runs even when an assertion fails, so the forced fingerprint mode and env-risk flag
            // never leak into other tests.
            settings.setSdkFpConfig(fpConfig);
            settings.setRequestEnvRisk(envRisk);
        }
    }
}
