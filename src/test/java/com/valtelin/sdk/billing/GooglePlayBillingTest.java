/*
 * Exercises the Play billing PurchaseHandler registered with Router, and the SDK's
 * sqSDKRequestGoogleSkuDetail, under Robolectric. Results arrive asynchronously, so each call is
 * followed by waitFor, which pumps the main looper until a result is recorded. Recorder turns
 * every callback into one string, so outcomes compare as plain lists. The @After hook removes the
 * GOOGLE_API_KEY the second test puts into the process-wide SDKInformation.
 */
package com.valtelin.sdk.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.api.SDKApi;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.factory2.SdkFactory;
import com.valtelin.sdk.routing.Router;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Google Play billing as the SDK reaches it (the handler registered at /googleplay/purchasev9 and
 * the game's product-details call). No Play Store is here: billing connects, hears "unavailable",
 * and every request fails; nothing is ever reported as bought or found.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

    /**
     * Failure and error are recorded in the same "code msg" form, so the assertions do not depend
     * on which of the two the handler picks.
     */
    private static class Recorder<T> implements PurchaseListener<T> {
        final List<String> got = new ArrayList<>();
        @Override public void onSuccess(T data) { got.add("success " + data); }
        @Override public void onCancel() { got.add("cancel"); }
        @Override public void onFailure(int code, String msg) { got.add(code + " " + msg); }
        @Override public void onError(int code, String msg, Map<String, Object> ext) { got.add(code + " " + msg); }
    }

    /**
     * Tries up to 50 rounds of idling the main looper and sleeping 100 ms, about 5 seconds. It
     * returns as soon as the list is non-empty, and on timeout returns silently, leaving the
     * following assertions to fail.
     */
    private static void waitFor(List<?> results) {
        for (int i = 0; i < 50 && results.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void restore() {
        // SDKInformation is a shared singleton, so the key is removed to keep it from leaking into
        // later tests.
        SDKInformation.getInstance().getDataMap().remove("GOOGLE_API_KEY");
    }

    @Test
    public void connectingHearsUnavailableAndEveryRequestFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // navigate returns whatever is registered at that path; the cast fails if it is not a
        // PurchaseHandler.
        PurchaseHandler handler = (PurchaseHandler) Router.getInstance().buildPath("/googleplay/purchasev9").navigate();
        assertNotNull(handler);

        Recorder<Integer> init = new Recorder<>();
        // Uses the GOOGLEPLAY key config from PlatformInfo. The single result is code 3, whose
        // message carries the same "[3]" prefix format ErrorNotifier produces.
        handler.consume(context, PlatformInfo.apiKeyConfigs.get(PlatformInfo.Platform.GOOGLEPLAY), init);
        waitFor(init.got);
        assertEquals(Arrays.asList("3 [3]Billing service unavailable on device."), init.got);

        Recorder<Integer> available = new Recorder<>();
        handler.checkBillingAvailable(context, available);
        waitFor(available.got);
        assertEquals(1, available.got.size());
        // Only the bracketed code is checked, so the wording of the message may differ.
        assertTrue(available.got.get(0), available.got.get(0).contains("[3]"));

        Recorder<Object> product = new Recorder<>();
        // The raw cast lets the Recorder<Object> stand in for the listener type
        // fetchProductDetails expects.
        handler.fetchProductDetails(context, "gem_1", (PurchaseListener) product);
        waitFor(product.got);
        assertEquals(1, product.got.size());
        assertTrue(product.got.get(0), product.got.get(0).contains("[3]"));
    }

    @Test
    public void gamesProductDetailsRequestFails() {
        // Put into the shared data map that restore() cleans up after each test.
        SDKInformation.getInstance().getDataMap().putData("GOOGLE_API_KEY", "test-key");
        SDKApi sdk = SdkFactory.createApi("global");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> codes = new ArrayList<>();
        List<Map<String, String>> results = new ArrayList<>();
        SDKCallback callback = new SDKCallback() {
            @Override public void onResult(int code, Map<String, String> params) {
                codes.add(code);
                results.add(params);
            }
        };

        // An empty list is answered with code 0 and its own message.
        sdk.sqSDKRequestGoogleSkuDetail(activity, Collections.<String>emptyList(), callback);
        waitFor(results);
        // Here 0 is the failure code, not success.
        assertEquals(Arrays.asList(0), codes);
        assertEquals("the skuList is empty!", results.get(0).get("msg"));

        codes.clear();
        results.clear();
        // The list holds a duplicate, but only one result comes back, for the whole request.
        sdk.sqSDKRequestGoogleSkuDetail(activity, Arrays.asList("gem_1", "gem_2", "gem_1"), callback);
        waitFor(results);
        assertEquals(Arrays.asList(0), codes);
        // the query reaches the store (it is not stopped before billing starts), which is unavailable
        assertEquals("[3]Billing service unavailable on device.", results.get(0).get("msg"));
    }
}
