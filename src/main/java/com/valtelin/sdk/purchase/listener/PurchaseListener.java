/*
 * Receives notifications for each stage of a store purchase flow, with every stage reported as a
 * Start and an End call. End calls carry an integer result, a message and the stage's data. Every
 * method is an empty default, so a subclass overrides only the stages it needs, though the class
 * is abstract and must be subclassed to be used.
 */
package com.valtelin.sdk.purchase.listener;

import com.valtelin.sdk.action.ActionResult;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

public abstract class PurchaseListener {
    /**
     * String result markers; the End methods themselves take integer result codes.
     */
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String RESULT_CANCEL = "CANCEL";

    public void initStart(PurchaseInfo purchaseInfo) {

    }

    public void initEnd(int resultCode, String msg, PurchaseInfo purchaseInfo) {
    }

    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {

    }

    public void queryPurchaseEnd(int resultCode, String msg, List<StorePurchaseData> datas) {
    }

    public void resupplyStart(StorePurchaseData originalPurchases) {
    }

    public void resupplyEnd(int resultCode, String msg, StorePurchaseData originalPurchases) {
    }

    public void deliverStart(StorePurchaseData currentPurchase) {
    }

    public void deliverEnd(int result, String msg, StorePurchaseData currentPurchase) {
    }

    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
    }

    public void getOrderIdEnd(int code, String msg, PurchaseOrderInfo purchaseOrderInfo) {
    }

    public void inAppPurchaseStart(PurchaseOrderInfo inAppPurchaseParams) {

    }

    public void inAppPurchaseEnd(int result, String msg, StorePurchaseData storePurchase) {
    }

    public void queryProductListStart(List<String> products) {
    }

    public void queryProductStart(String product) {
    }

    public void queryProductEnd(int result, String msg, PurchaseProductDetails productDetails) {
    }

    public void queryProductListEnd(int result, String msg, List<PurchaseProductDetails> productDetails) {
    }

    public void acknowledgeStart(StorePurchaseData purchase) {

    }

    /**
     * List overloads cover batch acknowledgement alongside the single-purchase variant.
     */
    public void acknowledgeStart(List<StorePurchaseData> purchases) {

    }

    public void acknowledgeEnd(int resultCode, String msg, StorePurchaseData purchase) {
    }

    /**
     * Batch end splits the outcome: purchases that succeeded go in a list, and failures go in a
     * map from each purchase to its ActionResult.
     */
    public void acknowledgeEnd(int result, String msg, List<StorePurchaseData> successUnconsumed, Map<StorePurchaseData, ActionResult> failUnconsumed) {
    }

    public void consumeStart(StorePurchaseData purchase) {
    }

    public void consumeStart(List<StorePurchaseData> purchases) {
    }

    public void consumeEnd(int result, String msg, StorePurchaseData purchase) {
    }

    /**
     * Same split as batch acknowledgement: successes in the list, each failure paired with its
     * ActionResult.
     */
    public void consumeEnd(int result, String msg, List<StorePurchaseData> successConsumed, Map<StorePurchaseData, ActionResult> failConsumed) {
    }
}
