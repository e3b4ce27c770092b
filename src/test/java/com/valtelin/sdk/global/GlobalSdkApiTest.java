/*
 * Feeds the API from SdkFactory.createApi("global") the activity lifecycle calls onCreate,
 * onPause, onActivityResult, onNewIntent and onDestroy on a Robolectric activity. It checks the
 * notification data kept in PreferenceStore, which lifecycle callbacks fire, and that the Router
 * is emptied on destroy. The recorder sits on a static proxy and the Router is a singleton, so
 * tearDown unregisters the recorder and re-inits the Router with the application for the tests
 * that follow.
 */
package com.valtelin.sdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.api.TrackingSdkDelegate;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.prefs.PreferenceStore;
import com.valtelin.sdk.routing.Router;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's SDK API as SdkFactory makes it, handed the activity's lifecycle calls. */
@RunWith(RobolectricTestRunner.class)
public class GlobalSdkApiTest {

    /**
     * Callback names in arrival order, so the final assertion checks both which callbacks fired
     * and their order.
     */
    private final List<String> stages = new ArrayList<>();
    private final LAASGlobalApplicationProxy.SDKLifecycleCallback recorder =
        new LAASGlobalApplicationProxy.SDKLifecycleCallback() {
            @Override public void onInit() { stages.add("init"); }
            @Override public void onLogin() { stages.add("login"); }
            @Override public void onLogout() { stages.add("logout"); }
            @Override public void onEnterServer() { stages.add("server"); }
            @Override public void onDestroy() { stages.add("destroy"); }
        };

    @After
    public void tearDown() {
        LAASGlobalApplicationProxy.unregisterSDKLifecycleCallbacks(recorder);
        Router.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void lifecycleCallsReachTheSdk() throws Exception {
        SDKApi api = SdkFactory.createApi("global");
        // createApi wraps the API in a TrackingSdkDelegate.
        assertTrue(api instanceof TrackingSdkDelegate);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered after createApi and before onCreate. The final assertion shows that only
        // destroy reaches it in this sequence: no init, login or server callbacks fire.
        LAASGlobalApplicationProxy.registerSDKLifecycleCallbacks(recorder);
        PreferenceStore prefs = PreferenceStore.getInstance();
        // an installed app is signed; Robolectric's package has no signature
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
            .signatures = new Signature[] {new Signature("0102")};

        // A push notification that opened the game: its data is kept until the role is known.
        Intent push = new Intent("ACTION_OPEN_GAME_ACTIVITY")
            .putExtra("SEND_ID", "s1").putExtra("JUMP_URL", "https://example.com/n").putExtra("n", 3);
        activity.setIntent(push);
        api.onCreate(activity);
        // The data is stored off the calling thread, so the test polls every 20 ms for up to 5 s
        // until it is non-empty.
        long end = System.currentTimeMillis() + 5000;
        while (prefs.getNotificationData(activity).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        String saved = prefs.getNotificationData(activity);
        assertTrue(saved, saved.contains("\"SEND_ID\":\"s1\"") && saved.contains("JUMP_URL"));
        // The int extra "n" is missing from the stored JSON, while the string extras SEND_ID and
        // JUMP_URL are kept.
        assertTrue("non-string extras are dropped", !saved.contains("\"n\""));

        api.onPause(activity);
        // Runs in order with a canceled result and null data. Nothing is asserted about these two
        // calls before the next notification.
        api.onActivityResult(activity, 1, Activity.RESULT_CANCELED, null);

        // A second notification delivered to the running game is handled at once: stored data cleared.
        api.onNewIntent(activity, new Intent("ACTION_OPEN_GAME_ACTIVITY").putExtra("SEND_ID", "s2"));
        // Handled on the spot: the stored data reads back as an empty string, not null.
        assertEquals("", prefs.getNotificationData(activity));

        api.onDestroy(activity);
        assertEquals(List.of("destroy"), stages);
        // the router is torn down with the game: a route built now is empty
        assertNull(Router.getInstance().buildPath("/custom/ui").getGroup());
    }
}
