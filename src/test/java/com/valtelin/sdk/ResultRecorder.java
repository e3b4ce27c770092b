/*
 * An SDKCallback that appends each result's status code and params to two parallel lists, so
 * entries at the same index come from the same call. awaitResult lets the main looper run until
 * the first result arrives.
 */
package com.valtelin.sdk;

import com.valtelin.sdk.core.callback.SDKCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowLooper;

/** Records every result the SDK hands back to the game, in order. */
public class ResultRecorder extends SDKCallback {

    public final List<Integer> codes = new ArrayList<>();
    public final List<Map<String, String>> params = new ArrayList<>();

    @Override
    public void onResult(int statusCode, Map<String, String> p) {
        // Both lists grow together, which keeps codes.get(i) paired with params.get(i).
        codes.add(statusCode);
        params.add(p);
    }

    /** Runs posted work until the callback has answered (the request fails at once), at most 5 s. */
    public void awaitResult() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // If nothing arrives within 5 s, the loop returns with codes still empty, and the caller's
        // assertions report the failure.
        while (codes.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // One last idle after the loop runs any work that the answer itself posted.
        ShadowLooper.idleMainLooper();
    }
}
