/*
 * Runs two device trust checks on Robolectric, where neither Play services nor the licence server
 * can answer. One test gives the app package a signing certificate and builds a LicenseManager
 * with a zero salt and the configured GOOGLE_API_KEY. It expects a single dontAllow answer. The
 * other asks IntegrityHelper for an integrity token and drives the main looper until its failure
 * callback reports code 0.
 */
package com.valtelin.sdk.core.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.valtelin.sdk.firebase.ResultCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.integrity.IntegrityHelper;
import com.valtelin.sdk.license.LicenseManager;
import com.valtelin.sdk.license.LicenseResultCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The init-time trust checks OtherInitTask / the fingerprint report run: the Play licence check
 * and the Play Integrity token. Play services and the licence server are not here: each takes
 * its refusal or failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTrustChecksTest {

    /** Waits on the main looper (where Play task listeners and retries run) for a condition. */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Gives up after five seconds instead of hanging, and the assert after the call then
        // reports the missing answer.
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs whatever was posted to the main looper so far. The sleep lets other
            // threads post more before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What an installed app has and Robolectric's package leaves out: a signing certificate. */
    private static void signPackage(Context context) {
        // This writes Robolectric's stored package info, so the change is seen by anyone who later
        // asks the package manager for it.
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        info.signatures = new Signature[] {new Signature("308201a53082010ea003020102")};
    }

    @Test
    public void licenceCheckIsRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signPackage(context);
        // A thread-safe list, because the licence callback may come from a thread other than the
        // test's.
        List<String> answers = new CopyOnWriteArrayList<>();
        // built as PlayLicensingChecker builds it: the app's salt and its GOOGLE_API_KEY
        LicenseManager licence = new LicenseManager(context, new byte[20],
            SDKInformation.getInstance().getDataMap().getStringData("GOOGLE_API_KEY"));
        // The assert runs straight after checkAccess with no waiting, so this relies on the answer
        // arriving before the call returns.
        licence.checkAccess(new LicenseResultCallback() {
            @Override public void allow(int reason) { answers.add("allow:" + reason); }
            @Override public void dontAllow(int reason) { answers.add("dontAllow:" + reason); }
            @Override public void applicationError(int errorCode) { answers.add("error:" + errorCode); }
        });
        // NOT_LICENSED (561): not the retry reason 291, so PlayLicensingChecker tracks isAllow=0
        assertEquals(List.of("dontAllow:" + LicenseResultCallback.REASON_CODE_7), answers);
    }

    @Test
    public void integrityTokenRequestFailsWithoutPlayServices() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A one-slot array, because the anonymous callback can't assign a local variable. It is
        // null until a callback sets it, and that is what idleUntil waits on.
        String[] result = new String[1];
        IntegrityHelper.getIntegrityToken(context, "bm9uY2Utbm9uY2Utbm9uY2U", new ResultCallback<String>() {
            @Override public void onFailed(int code, String msg) { result[0] = "failed:" + code; }
            @Override public void onSuccess(String token) { result[0] = "token:" + token; }
        });
        idleUntil(() -> result[0] != null);
        // "failed:0" also rules out a success, since that would be recorded as "token:" plus the
        // token.
        assertEquals("failed:0", result[0]);
    }
}
