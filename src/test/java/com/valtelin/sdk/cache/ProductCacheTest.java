/*
 * Runs QueryAction as the first step of a SyncActionChain and checks what reaches the step after
 * it, given a request that carries product cache settings. Both tests seed the memory cache
 * through ProductCacheUtils before the chain runs. A fresh entry is handed on unchanged and the
 * listener stays silent. A stale entry is not handed on: the store is asked, that step ends
 * through the request's listener, and the entry is gone from memory afterwards. The two tests use
 * different product ids, so an entry saved by one is never read by the other.
 */
package com.valtelin.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtelin.sdk.action.ActionResult;
import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.action.QueryAction;
import com.valtelin.sdk.billing.ProductCacheSettings;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.chain.SyncActionChain;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9;
import com.valtelin.sdk.purchase.PurchaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The product step of a purchase (QueryAction) answers from the product cache: memory first, and the
 * store when the copy is stale (Play Billing is unavailable here, so the step then fails).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProductCacheTest {

    /**
     * Used for both durations in the fresh case, so the seeded copy cannot age out while the test
     * runs.
     */
    private static final long HOUR = ProductCacheSettings.ONE_HOUR_MS;

    /** The step after QueryAction: keeps what it was handed. */
    private static class Next extends BaseAction<Object, ActionResult<Object>> {
        /**
         * Filled only if QueryAction proceeds; it stays empty when the product step ends in
         * failure.
         */
        final List<Object> got = new ArrayList<>();
        Next() { super("Next"); }
        /**
         * Neither proceeds nor finishes, so the chain stops here once it has recorded its input.
         */
        @Override public void run(BaseAction.Chain chain, Object in) { got.add(in); }
    }

    /**
     * Every listener outcome becomes a string; onFailure and onError both become "code msg", so
     * the failure test checks only the code prefix.
     */
    private static class Failures implements PurchaseListener<Object> {
        final List<String> got = new ArrayList<>();
        @Override public void onSuccess(Object data) { got.add("success"); }
        @Override public void onCancel() { got.add("cancel"); }
        @Override public void onFailure(int code, String msg) { got.add(code + " " + msg); }
        @Override public void onError(int code, String msg, Map<String, Object> ext) { got.add(code + " " + msg); }
    }

    /**
     * Gives a Google Play product with fixed price fields; only the product id differs between the
     * tests.
     */
    private static PurchaseProductDetails details(String productId) {
        PurchaseProductDetails d = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        d.setProductId(productId);
        d.setCurrencyCode("USD");
        d.setPriceMicros("990000");
        d.setPrice("$0.99");
        return d;
    }

    /**
     * The product id reaches QueryAction only through the request's PurchaseInfo, since the chain
     * is started with a null input; the listener and cache settings also travel on the request.
     */
    private static Next runQuery(String productId, ProductCacheSettings settings, Failures failures) {
        Next next = new Next();
        PurchaseRequest request = new PurchaseRequest()
                .setPurchaseInfo(new PurchaseInfo("r1", "role", "10", "s1", productId, "cp-1", ""))
                .setPurchaseListener(failures)
                .setProductCacheSettings(settings);
        // QueryAction sits at index 0, the start index given to the chain below, and Next follows
        // it.
        List<BaseAction> actions = new ArrayList<>(Arrays.<BaseAction>asList(new QueryAction("QueryAction"), next));
        new SyncActionChain(RuntimeEnvironment.getApplication(), actions, 0, new GooglePlayPurchaseHandlerV9(), request)
                .proceed(null);
        // Store work can finish on the main looper, so it is idled up to 50 times and stops as
        // soon as Next or the listener has received something; if nothing arrives in that time,
        // the assertions below fail.
        for (int i = 0; i < 50 && next.got.isEmpty() && failures.got.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
        }
        return next;
    }

    @Test
    public void aFreshMemoryCopyIsUsedWithoutAskingTheStore() {
        ProductCacheSettings settings = new ProductCacheSettings(true, HOUR, HOUR);
        PurchaseProductDetails cached = details("gem_mem");
        // Seeds memory directly, so QueryAction can answer without the store.
        ProductCacheUtils.saveProductDetailsListToMemory(settings, Collections.singletonList(cached));

        Failures failures = new Failures();
        Next next = runQuery("gem_mem", settings, failures);

        assertEquals(1, next.got.size());
        // The cached object itself is passed on, not an equal copy.
        assertSame(cached, next.got.get(0));
        assertTrue(failures.got.isEmpty());
    }

    @Test
    public void aStaleMemoryCopyIsDroppedAndTheStoresFailureEndsTheStep() throws InterruptedException {
        // The 5 ms sleep below outlasts the 1 ms span these settings give the copy, so it is
        // already stale when QueryAction reads it.
        ProductCacheSettings shortLived = new ProductCacheSettings(true, 1, 0);
        ProductCacheUtils.saveProductDetailsListToMemory(shortLived, Collections.singletonList(details("gem_stale")));
        Thread.sleep(5);

        Failures failures = new Failures();
        Next next = runQuery("gem_stale", shortLived, failures);

        // A stale copy is never handed on, even though it is still sitting in memory when the step
        // starts.
        assertTrue(next.got.isEmpty());
        assertEquals(1, failures.got.size());
        // Play Billing is unavailable here; the product step reports its own code
        assertTrue(failures.got.get(0), failures.got.get(0).startsWith("20010 "));
        // Even with hour-long settings the read returns null, so the stale entry was removed from
        // memory, not just skipped because of its age.
        assertEquals(null, ProductCacheUtils.getProductDetailsFromMemory(new ProductCacheSettings(true, HOUR, 0), "gem_stale"));
    }
}
