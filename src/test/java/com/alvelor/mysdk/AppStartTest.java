/*
 * A Robolectric test that boots the demo application, builds MyActivity, then drives SDK init and
 * auto-login against a local GameServerStandIn started once for the class. Callbacks land in
 * CopyOnWriteArrayLists, and the test thread pumps the main looper through await until one
 * arrives. It then checks the result codes, the user id and the server's request log.
 */
package com.alvelor.mysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.demo.RiverSDKDemoApplication;
import com.valtelin.sdk.TestDevice;
import com.valtelin.sdk.TestUi;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.standin.GameServerStandIn;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as the README's start command says: the game server's stand-in, the Application
 * from the manifest (RiverSDKDemoApplication), then the game's launcher activity, and runs the
 * README's SDK example against the stand-in (init, then a guest login), printing the log. Init
 * leaves static SDK state, so this shares the sandbox of the other tests that run init (SdkInitTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class AppStartTest {

    private static GameServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Sends Android Log output to the console, so the SDK's log shows in the test run.
        ShadowLog.stream = System.out;
        server = GameServerStandIn.startFromRes();
    }

    @AfterClass
    public static void stopServer() {
        // Stops the server once all tests in the class have run, whatever their outcome.
        server.stop();
    }

    /** Runs the main thread's work until the callback has answered, at most 10 s. */
    private static void await(List<?> results) throws InterruptedException {
        // Uses a wall-clock deadline. On timeout the method just returns, and the caller's
        // assertEquals on the empty list reports the failure.
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main thread run only when the paused looper is idled here,
            // and the sleep gives background work time to progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void applicationAndLauncherActivityStartAndTheReadmeExampleRuns() throws Exception {
        // the manifest's Application ran its start through LAASGlobalApplicationProxy
        assertTrue(RuntimeEnvironment.getApplication() instanceof RiverSDKDemoApplication);
        // The same instance means the proxy was handed the real application during startup.
        assertSame(RuntimeEnvironment.getApplication(), LAASGlobalApplicationProxy.getApplication());

        TestDevice.setUp(RuntimeEnvironment.getApplication());
        // the SDK's log to the console as well as its file (log mode 1), as in a debug build
        LogHelper.reSetLogMode(RuntimeEnvironment.getApplication(), 1);
        // setup() takes the activity through create, start, resume and becoming visible.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertTrue(JavaContext.hasCreate);
        assertNotNull(activity.mUnityPlayer);
        // the splash overlay from res/layout/activity_splash.xml is shown over the player
        assertTrue(activity.mUnityPlayer.getChildCount() > 0);

        // the README's example: init, onCreate once init has called back, then a guest login
        SDKApi sdk = SdkFactory.createApi("global");
        // A thread-safe list, because the callback may add from another thread while await reads.
        List<Integer> init = new CopyOnWriteArrayList<>();
        sdk.sqSDKInit(activity, new SDKCallback() {
            @Override public void onResult(int code, Map<String, String> params) {
                // onCreate runs inside the callback, before the code is recorded, so it has
                // finished by the time await sees the result.
                sdk.onCreate(activity);
                init.add(code);
            }
        });
        await(init);
        // Expects exactly one callback with code 1; a repeated callback would give [1, 1] and
        // fail.
        assertEquals(List.of(1), init);

        List<Integer> login = new CopyOnWriteArrayList<>();
        List<String> uid = new CopyOnWriteArrayList<>();
        sdk.sqSDKAutoLogin(activity, new SDKCallback() {
            @Override public void onResult(int code, Map<String, String> user) {
                uid.add(user.get("userId"));
                login.add(code);
            }
        });
        await(login);
        assertEquals(List.of(1), login);
        // uid.get(0) is the userId from the first login callback.
        assertFalse(uid.get(0).isEmpty());
        // init asked the server for an update; it offers none, so no update dialog
        assertFalse(server.received("startup_login_cv").isEmpty());
        assertNull(TestUi.shownText(ResourceUtils.getString(activity, "g1_sdk_update_message")));
    }
}
