/*
 * Builds purchase chains from small fake actions and checks how each chain type moves between
 * steps and ends. ActionChain runs its pre-action and then every action in list order with the
 * same input, and delivers only the last step's result. SyncActionChain carries on past a failed
 * QueryPurchasesAction but stops at a failed GetOrderIdAction, reporting an error that names the
 * step and the product. AsyncActionChain, given a server action, hands the store step a
 * PurchaseOrderInfo made from the product details and ends with a Bundle of ids. Every chain
 * reports through the request's PurchaseListener and marks the request finished.
 */
package com.valtelin.sdk.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.valtelin.sdk.action.ActionResult;
import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.globalpurchase.GlobalPurchaseBusinessImpl;
import com.valtelin.sdk.purchase.PurchaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The purchase chains run their actions in order, hand results on, and end through the request's listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionChainTest {

    /** A step that hands its input straight on, as InitAction and QueryAction do on success. */
    private static class PassOn extends BaseAction<Object, ActionResult<Object>> {
        /**
         * One log is shared by every step, so its entries show both run order and each step's
         * input.
         */
        private final List<String> ran;

        PassOn(String name, List<String> ran) {
            super(name);
            this.ran = ran;
        }

        @Override
        public void run(BaseAction.Chain chain, Object in) {
            ran.add(actionName + ":" + in);
            // Hands the same input on, so the next step sees what this one received.
            chain.proceed(in);
        }
    }

    /** One chain step: records that it ran with its input, then ends its step ok or failed. */
    private static class Step extends BaseAction<Object, ActionResult<Object>> {
        private final List<String> ran;
        /**
         * Chooses between a success result (code 1, "SUCCESS") and a failure (code 7, "boom"),
         * used for both the stored result and the finished call.
         */
        private final boolean ok;

        Step(String name, List<String> ran, boolean ok) {
            super(name);
            this.ran = ran;
            this.ok = ok;
        }

        @Override
        public void run(BaseAction.Chain chain, Object in) {
            ran.add(actionName + ":" + in);
            // When this step is the last one, the chain delivers this result's data to the
            // listener; "<name>-out" shows which step ended the chain.
            setPurchaseResult(new ActionResult<Object>(1, ok ? 1 : 7, ok ? "SUCCESS" : "boom", ok, actionName + "-out"));
            // The step ends itself with finished instead of proceed; the chain then decides
            // whether to run the next action or stop.
            chain.finished(actionName, ok ? 1 : 0, ok ? 1 : 7, ok ? "SUCCESS" : "boom", null);
        }
    }

    /** The store step: records what it was handed and answers with a store purchase. */
    private static class Buy extends BaseAction<Object, ActionResult<Object>> {
        /**
         * Records what the chain passed to the store step, so the test can inspect the order it
         * built.
         */
        final List<Object> got = new ArrayList<>();

        Buy() {
            super("InAppPurchaseAction");
        }

        @Override
        public void run(BaseAction.Chain chain, Object in) {
            got.add(in);
            StorePurchaseData bought = new StorePurchaseData();
            bought.setOrderId("GPA.9");
            // The order id set here is where CO_ORDER_ID in the final Bundle comes from.
            setPurchaseResult(new ActionResult<Object>(1, 1, "SUCCESS", true, bought));
            chain.finished(actionName, 1, 1, "SUCCESS", null);
        }
    }

    /**
     * Success data is kept as the object itself; failures and errors become strings, with the ext
     * map's toString appended for errors.
     */
    private static class Recorder implements PurchaseListener<Object> {
        final List<Object> events = new ArrayList<>();
        @Override public void onSuccess(Object data) { events.add(data); }
        @Override public void onCancel() { events.add("cancel"); }
        @Override public void onFailure(int code, String msg) { events.add(code + " " + msg); }
        @Override public void onError(int code, String msg, Map<String, Object> ext) { events.add(code + " " + msg + " " + ext); }
    }

    /**
     * "gem_1" set here is the product id that reappears in the error's ext and in the success ids.
     */
    private static PurchaseRequest request(Recorder recorder) {
        PurchaseInfo info = new PurchaseInfo("r1", "role", "10", "s1", "gem_1", "cp-1", "");
        return new PurchaseRequest().setPurchaseInfo(info).setPurchaseListener(recorder);
    }

    @Test
    public void actionsRunInOrderAndTheLastResultEndsTheChain() {
        List<String> ran = new ArrayList<>();
        Recorder recorder = new Recorder();
        PurchaseRequest request = request(recorder);
        List<BaseAction> actions = new ArrayList<>(Arrays.<BaseAction>asList(
                new Step("A", ran, true), new Step("B", ran, true), new Step("C", ran, true)));
        ActionChain chain = new ActionChain(RuntimeEnvironment.getApplication(), actions, 0, null, request);
        // The pre-action runs first, before index 0, with the same input.
        chain.setPreActions(new Step("P", ran, true));

        chain.proceed("in");

        // Every step received "in": Step never proceeds with its own output, so the chain keeps
        // passing the original input on.
        assertEquals(Arrays.asList("P:in", "A:in", "B:in", "C:in"), ran);
        // Only C's result reaches the listener; the successful finishes of A and B let the chain
        // continue instead of ending it.
        assertEquals(Arrays.<Object>asList("C-out"), recorder.events);
        // The request is marked finished once the chain ends.
        assertTrue(request.isFinishRequested());
    }

    @Test
    public void syncChainSkipsAFailedStoreQueryButEndsOnAFailedOrderStep() {
        List<String> ran = new ArrayList<>();
        Recorder recorder = new Recorder();
        PurchaseRequest request = request(recorder);
        List<BaseAction> actions = new ArrayList<>(Arrays.<BaseAction>asList(
                new PassOn("InitAction", ran),
                new Step("QueryPurchasesAction", ran, false),
                new Step("GetOrderIdAction", ran, false),
                new Step("InAppPurchaseAction", ran, true)));

        new SyncActionChain(RuntimeEnvironment.getApplication(), actions, 0, null, request).proceed("cfg");

        // QueryPurchasesAction failed and GetOrderIdAction still ran, but InAppPurchaseAction
        // never ran after GetOrderIdAction failed.
        assertEquals(Arrays.asList("InitAction:cfg", "QueryPurchasesAction:cfg", "GetOrderIdAction:cfg"), ran);
        assertEquals(1, recorder.events.size());
        String error = (String) recorder.events.get(0);
        // the order step's failure is reported under its own step code, never as a purchase
        assertTrue(error, error.startsWith("20021 boom "));
        // The failure arrives through onError, whose ext map names the failing step and the
        // product.
        assertTrue(error, error.contains("PURCHASE_STEP=GetOrderIdAction"));
        assertTrue(error, error.contains("PRODUCT_ID=gem_1"));
        assertTrue(request.isFinishRequested());
    }

    @Test
    public void asyncChainHandsTheStoreStepAnOrderAndEndsWithTheIds() {
        List<String> ran = new ArrayList<>();
        Recorder recorder = new Recorder();
        PurchaseRequest request = request(recorder).setServerAction(new GlobalPurchaseBusinessImpl());
        PurchaseProductDetails details = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        details.setProductId("gem_1");
        details.setCurrencyCode("USD");
        details.setPriceMicros("990000");
        Buy buy = new Buy();
        List<BaseAction> actions = new ArrayList<>(Arrays.<BaseAction>asList(new PassOn("QueryAction", ran), buy));

        // PassOn hands the details on unchanged, yet Buy receives a PurchaseOrderInfo: the chain
        // builds the order between the two steps.
        new AsyncActionChain(RuntimeEnvironment.getApplication(), actions, 0, null, request).proceed(details);

        // no order id came back yet: the store step gets an order made for this purchase
        assertEquals(1, buy.got.size());
        PurchaseOrderInfo order = (PurchaseOrderInfo) buy.got.get(0);
        assertEquals("gem_1", order.getProductId());
        // The order keeps product details equal to those the chain was started with.
        assertEquals(details, order.getProductDetails());
        assertEquals(1, recorder.events.size());
        // Success data is a Bundle of ids rather than the StorePurchaseData the store step
        // produced.
        Bundle ids = (Bundle) recorder.events.get(0);
        assertEquals("gem_1", ids.getString("PRODUCT_ID"));
        assertEquals("GPA.9", ids.getString("CO_ORDER_ID"));
    }
}
