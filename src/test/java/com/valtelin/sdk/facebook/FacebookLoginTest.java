/*
 * Runs Facebook login and bind through the global SDK API and plays out the screens that
 * Facebook's library opens, with com.facebook instrumented so Robolectric can run them.
 * closeFacebookLogin takes the user's side and drives each screen by hand. It builds the started
 * FacebookActivity with the game activity as caller and cancels the browser step that screen
 * starts. It then passes the screen's result to the SDK's onActivityResult and destroys the
 * screen. The ResultRecorder then holds the code and message that the SDK returned to the game.
 * setUp makes a new SDK API and activity for each test.
 */
package com.valtelin.sdk.facebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CustomTabMainActivity;
import com.facebook.FacebookActivity;
import com.valtelin.sdk.ResultRecorder;
import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.login.model.UserType;
import com.valtelin.sdk.factory2.SdkFactory;

import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

/**
 * Facebook login and bind from the game's calls: the SDK hands them to Facebook's LoginManager,
 * which opens FacebookActivity; that screen opens the browser login (CustomTabMainActivity), the
 * user closes it, FacebookActivity finishes and is destroyed, and Facebook's own result goes back
 * through the game's onActivityResult.
 * Facebook's state is static, so these run in SdkInitTest's sandbox (see there).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook")
public class FacebookLoginTest {

    private final ResultRecorder callback = new ResultRecorder();
    /**
     * Aliases of the recorder's lists: codes holds each result code and results the matching
     * parameter map.
     */
    private final List<Integer> codes = callback.codes;
    private final List<Map<String, String>> results = callback.params;
    private SDKApi sdk;
    private Activity activity;

    @Before
    public void setUp() {
        sdk = SdkFactory.createApi("global");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs posted work until the condition holds, at most 5 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Idles the main looper before each sleep so posted work, such as starting the next
        // screen, can run. It returns after 5 s even if the condition never holds, and the asserts
        // that follow then fail.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Runs the FacebookActivity the SDK started; the user closes the browser login, and the screen is destroyed. */
    private void closeFacebookLogin() throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        // Gives the built screen the game activity as its caller, matching how it was started for
        // result.
        shadowOf(facebook.get()).setCallingActivity(activity.getComponentName());
        facebook.setup();
        await(() -> shadowOf(facebook.get()).peekNextStartedActivityForResult() != null);
        Intent browser = shadowOf(facebook.get()).getNextStartedActivityForResult().intent;
        assertEquals(CustomTabMainActivity.class.getName(), browser.getComponent().getClassName());
        // A cancel with no data stands for the user closing the browser login.
        shadowOf(facebook.get()).receiveResult(browser, Activity.RESULT_CANCELED, null);
        // Waits for Facebook's screen to finish in response to that cancel.
        await(() -> facebook.get().isFinishing());
        facebook.pause();
        // Hands the game's request code and Facebook's result code and intent to the SDK, as the
        // game's onActivityResult would.
        sdk.onActivityResult(activity, started.requestCode, shadowOf(facebook.get()).getResultCode(),
                shadowOf(facebook.get()).getResultIntent());
        // then Android destroys the finished screen, its login fragment's view with it
        facebook.stop().destroy();
        // The SDK's callback may arrive only after the screen is destroyed, so the helper waits
        // for it here.
        await(() -> !codes.isEmpty());
    }

    @Test
    public void facebookLoginComesBackToTheGameWithFacebooksCancel() throws Exception {
        sdk.sqSDKPlatformLogin(activity, UserType.FACEBOOK_TYPE, callback);
        closeFacebookLogin();
        // -1 is the code the SDK gives the game for this cancel, passed along with Facebook's own
        // Cancel message.
        assertEquals(List.of(-1), codes);
        assertEquals("Cancel", results.get(0).get("msg"));
    }

    @Test
    public void facebookBindComesBackToTheGameWithFacebooksCancel() throws Exception {
        sdk.sqSDKBindPlatform(activity, UserType.FACEBOOK_TYPE, callback);
        closeFacebookLogin();
        // Bind ends exactly like login: one callback with -1 and Facebook's Cancel message.
        assertEquals(List.of(-1), codes);
        assertEquals("Cancel", results.get(0).get("msg"));
    }
}
