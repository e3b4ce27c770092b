/*
 * Runs the documented start sequence: createApi("global"), onCreate, then sqSDKInit with a
 * callback. It checks that the callback gets status 1 and a parameter map with the package name,
 * the ptCode and the id keys. The callback comes through posted main-thread work, so the test
 * alternates a 20 ms latch wait with idling the main looper for up to 5 s. The Config annotation
 * instruments an extra package so that its static state stays in this test's sandbox.
 */
package com.valtelin.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.userinfo.UserInfoManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start of the SDK: createApi("global"), onCreate, sqSDKInit and the game's init
 * callback. The init starts SDKs whose state is static (Facebook) and tasks that go on in the
 * background, so this test runs in a sandbox of its own (another instrumentation configuration).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class SdkInitTest {

    /** Init hands UserInfoManager this test's application; later tests run under another one. */
    @After
    public void tearDown() {
        UserInfoManager.INSTANCE.initIfNeeded(null);
    }

    @Test
    public void initTaskGraphGivesTheGameItsInitCallback() throws Exception {
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Prepares the device state init reads before the API calls below.
        TestDevice.setUp(activity.getApplication());

        // The latch is counted down once by the callback. The atomics carry status and params
        // across threads, since the callback need not run on the test thread.
        CountDownLatch done = new CountDownLatch(1);
        AtomicInteger status = new AtomicInteger();
        AtomicReference<Map<String, String>> result = new AtomicReference<>();
        sdk.onCreate(activity);
        sdk.sqSDKInit(activity, new SDKCallback() {
            @Override public void onResult(int statusCode, Map<String, String> params) {
                status.set(statusCode);
                result.set(params);
                done.countDown();
            }
        });
        // the callback task runs on the main thread once the tasks before it have finished
        long end = System.currentTimeMillis() + 5000;
        // Ends when the latch opens or after 5 s. On a timeout the status stays at its initial 0,
        // so the assertion below fails against 1.
        while (!done.await(20, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }

        assertEquals(1, status.get());
        Map<String, String> params = result.get();
        assertEquals(activity.getPackageName(), params.get("packageName"));
        // PTCODE from the app's resources; the ids the res leave unset come back empty
        assertEquals("global", params.get("ptCode"));
        // The keys are checked for presence only, since their values may be empty.
        assertTrue(params.keySet().containsAll(List.of("gid", "device", "pid", "channelId")));
    }
}
