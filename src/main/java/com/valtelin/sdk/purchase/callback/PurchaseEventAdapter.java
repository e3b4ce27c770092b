/*
 * Base for purchase-flow listeners: every hook has an empty body, so a subclass overrides only the
 * stages it needs and the others do nothing. Each stage (init, order id, in-app purchase, deliver,
 * resupply, acknowledge, consume, product query, purchase query) has a Start hook taking its input
 * and an End hook taking a result code, a message and its output. Acknowledge and consume also
 * have list overloads whose End variant adds a map from purchases not processed to their
 * PurchaseResult.
 */
package com.valtelin.sdk.purchase.callback;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * Abstract without declaring any abstract method, so it can only be used through a subclass,
 * possibly an anonymous one.
 */
public abstract class PurchaseEventAdapter {

    /**
     * Public status strings that other code can compare results against; STATUS_CANCEL is the
     * cancel counterpart.
     */
    public static final String STATUS_SUCCESS = "SUCCESS";

    public static final String STATUS_CANCEL = "CANCEL";

    // init start
    public void initStart(PurchaseInfo info) {

    }

    // init stop
    public void initEnd(int resultCode, String resultMsg, PurchaseInfo info) {

    }

    // get order id start
    public void getOrderIdStart(PurchaseInfo info, PurchaseProductDetails productDetails) {

    }

    // get order id stop
    public void getOrderIdEnd(int resultCode, String resultMsg, OrderInfo orderInfo) {

    }

    //in-app purchase start
    public void inAppPurchaseStart(OrderInfo orderInfo) {
    }

    //in-app purchase stop
    public void inAppPurchaseEnd(int resultCode, String resultMsg, StorePurchaseData storePurchase) {
    }

    //deliver start
    public void deliverStart(StorePurchaseData originalPurchases) {

    }

    //deliver stop
    public void deliverEnd(int ok, String msg, StorePurchaseData originalPurchases) {

    }

    /**
     * Empty hook for the start of resupply, given the store purchase data it starts from; override
     * it to observe the step.
     */
    public void resupplyStart(StorePurchaseData originalPurchases) {

    }

    /**
     * Empty hook for the end of resupply, with its result code, message and the purchase data
     * reported as succeeded.
     */
    public void resupplyEnd(int ok, String msg, StorePurchaseData successPurchases) {

    }

    //acknowledgePurchases start
    public void acknowledgeStart(StorePurchaseData purchase) {

    }

    //acknowledgePurchases start
    public void acknowledgeStart(List<StorePurchaseData> purchases) {
    }

    //acknowledgePurchases stop
    public void acknowledgeEnd(int ok, String message, StorePurchaseData acknowledgeResultPurchases) {

    }

    //acknowledgePurchases stop
    public void acknowledgeEnd(int ok, String message, List<StorePurchaseData> succList, Map<StorePurchaseData, PurchaseResult> unconsumeList) {
    }

    //consumePurchases start
    public void consumeStart(StorePurchaseData storePurchaseData) {
    }

    //consumePurchases start
    public void consumeStart(List<StorePurchaseData> originalPurchases) {
    }

    //consumePurchases stop
    public void consumeEnd(int ok, String message, StorePurchaseData successPurchases) {
    }

    //consumePurchases stop
    public void consumeEnd(int ok, String message, List<StorePurchaseData> successPurchases, Map<StorePurchaseData, PurchaseResult> unconsumeList) {

    }

    // query product start
    public void queryProductListStart(List<String> skuList) {

    }

    // query product stop
    public void queryProductListEnd(int code, String msg, List<PurchaseProductDetails> v) {

    }

    // query product start
    public void queryProductStart(String sku) {

    }

    // query product stop
    public void queryProductEnd(int code, String msg, PurchaseProductDetails v) {

    }

    // query purchases start
    public void queryPurchaseStart(PurchaseInfo info) {

    }

    // query purchases stop
    public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> purchases) {

    }
}
