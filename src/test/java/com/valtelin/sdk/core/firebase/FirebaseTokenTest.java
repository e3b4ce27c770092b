/*
 * Checks that asking the SDK API for the Firebase Messaging token, with no Play services or
 * network, ends in exactly one callback with code 0 and the SDK's own failure message. The test
 * builds the API and an Activity, starts the request, then drives the main looper until the
 * callback lands or ten seconds pass.
 */
package com.valtelin.sdk.core.firebase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.factory2.SdkFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The game asks for its Firebase Messaging token; with no Play services and no network there is none. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseTokenTest {

    @Test
    public void tokenRequestOfflineGivesTheGameTheFailureCallback() throws Exception {
        // Filled from the callback, so the loop below can stop on the first answer and the asserts
        // can see every code that came.
        List<Integer> codes = new ArrayList<>();
        List<Map<String, String>> results = new ArrayList<>();
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.sqSDKGetFirebaseToken(activity, new SDKCallback() {
            @Override
            public void onResult(int code, Map<String, String> params) {
                codes.add(code);
                results.add(params);
            }
        });
        // Firebase Messaging answers from its own threads
        long end = System.currentTimeMillis() + 10000;
        // Both steps are needed: idling the main looper runs the posted callback, and the sleep
        // gives the other threads time to post it.
        while (codes.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Comparing with a one-element list also fails if the callback came twice.
        assertEquals(List.of(0), codes);
        // The expected text is looked up by resource name at run time, so a change to the string
        // resource doesn't break this test.
        assertEquals(activity.getString(activity.getResources().getIdentifier("r1_firebase_get_token_failed", "string", activity.getPackageName())),
                results.get(0).get("msg"));
    }
}
