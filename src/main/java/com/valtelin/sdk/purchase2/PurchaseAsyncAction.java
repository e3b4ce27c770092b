/*
 * Overrides the base listener's stage callbacks to keep a local order in step with the purchase.
 * getOrderIdStart saves an order with an empty id, and the order id, product details and consume
 * status are later written through ResupplyManager. purchaseAborted is set by a failure at init,
 * product query, order id or store purchase, by a delivered order at delivery or consume end, and
 * by every resupply end. In this class only getOrderIdEnd reads it, and result code 1 counts as
 * success in every callback.
 */
package com.valtelin.sdk.purchase2;

import android.content.Context;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.purchase3.BasePurchaseBusiness;
import com.valtelin.sdk.purchase3.PurchaseUtils;
import com.valtelin.sdk.resupply.ResupplyManager;
import com.valtelin.sdk.util.StringUtils;

/**
 * Stage listener of the async purchase modes ("2" and "3"): the order is kept locally from the
 * moment its id is asked for, and once a step fails (or resupply took over) the purchase counts as
 * aborted, so later order id results no longer touch the local order.
 */
public class PurchaseAsyncAction extends PurchaseActionListener {
    /**
     * Handed to setLogTag in the constructor; the debug lines of consumeEnd and getOrderIdEnd also
     * log under a second fixed tag.
     */
    private static final String TAG = "APActionListener";

    /**
     * Once set, never cleared for this purchase.
     */
    private boolean purchaseAborted = false;

    public PurchaseAsyncAction(Context context, PlatformInfo.Platform platform,
                               PurchaseInfo purchaseInfo, BasePurchaseBusiness businessImpl) {
        super(context, platform, purchaseInfo, businessImpl);
        setLogTag(TAG);
    }

    @Override
    public void consumeEnd(int resultCode, String errorMsg, StorePurchaseData storePurchaseData) {
        LogHelper.d("AsyncPurchaseActionListener", "consumeEnd code=" + resultCode + " msg=" + errorMsg + " purchaseData=" + storePurchaseData);
        LogHelper.d(logTag, "consumeEnd timestamp:" + ActivityUtils.currentTimestamp());
        // The store's consume status is copied before the result is checked, so it is kept even
        // when consume failed.
        if (null != storePurchaseData && null != purchaseData) {
            purchaseData.setConsumeStatus(storePurchaseData.getConsumeStatus());
        }
        trackStage("consume_end");
        // A failed consume is reported and leaves the local records untouched.
        if (resultCode != 1) {
            reportError(resultCode, errorMsg, "consume_end");
            return;
        }
        if (purchaseData == null) {
            return;
        }
        // -100 stands for missing order info. A delivered order (status 1 or more) drops the local
        // order and purchase records and ends the purchase.
        int orderStatus = orderInfo == null ? -100 : orderInfo.getStatus();
        if (orderStatus >= 1) {
            purchaseAborted = true;
            ResupplyManager.getInstance().removeOrderAndPurData(purchaseData);
            return;
        }
        // Example: with orderInfo null, orderStatus is -100, so both records stay and only the
        // consume status is saved.
        ResupplyManager.getInstance().updateConsumeStatus(purchaseData);
    }

    @Override
    public void deliverEnd(int resultCode, String errorMsg, StorePurchaseData storePurchaseData) {
        // The base handles the delivery result first; this override only decides whether the
        // purchase is over.
        super.deliverEnd(resultCode, errorMsg, storePurchaseData);
        int orderStatus = orderInfo == null ? -100 : orderInfo.getStatus();
        // All three conditions are needed: an order that is delivered but not yet consumed leaves
        // the purchase open.
        if (null != purchaseData && purchaseData.isConsumed() && orderStatus >= 1) {
            purchaseAborted = true;
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo info, PurchaseProductDetails productDetails) {
        super.getOrderIdStart(info, productDetails);
        // With no PurchaseInfo, no local order is made and orderInfo keeps its earlier value.
        if (null != info) {
            // The order is kept locally before the server gives its id.
            orderInfo = PurchaseUtils.createOrderInfo("", info, productDetails);
            ResupplyManager.getInstance().saveOrderInfoIfNeed(orderInfo);
        }
    }

    @Override
    public void getOrderIdEnd(int resultCode, String errorMsg, PurchaseOrderInfo serverOrderInfo) {
        LogHelper.d("AsyncPurchaseActionListener", "getOrderIdEnd code=" + resultCode + " msg=" + errorMsg + " serverOrderInfo=" + serverOrderInfo);
        LogHelper.d(logTag, "getOrderIdEnd timestamp:" + ActivityUtils.currentTimestamp());
        trackStage("get_orderid_end");
        // A failed order id request is reported and also aborts, so it then returns at the check
        // below.
        if (resultCode != 1) {
            reportError(resultCode, errorMsg, "get_orderid_end");
            purchaseAborted = true;
        }
        // The flag may come from an earlier stage: after a failed product query, even a successful
        // order id is not applied.
        if (purchaseAborted) {
            LogHelper.d(logTag, "getOrderIdEnd purchase was abort!!");
            return;
        }
        // The order built in getOrderIdStart keeps its trans id and product; only its id changes.
        if (null == orderInfo) {
            // Without a local order, the server's order is taken whole.
            orderInfo = serverOrderInfo;
        } else if (null != serverOrderInfo) {
            orderInfo.setOrderId(serverOrderInfo.getOrderId());
        }
        // The stored order gets its id only when both the trans id and the order id are non-empty.
        if (null != orderInfo && StringUtils.isNotEmpty(orderInfo.getTransId()) && StringUtils.isNotEmpty(orderInfo.getOrderId())) {
            ResupplyManager.getInstance().updateSDKOrderIdAsync(orderInfo.getTransId(), orderInfo.getOrderId());
        }
    }

    @Override
    public void inAppPurchaseEnd(int resultCode, String errorMsg, StorePurchaseData storePurchaseData) {
        super.inAppPurchaseEnd(resultCode, errorMsg, storePurchaseData);
        if (resultCode != 1) {
            purchaseAborted = true;
        }
    }

    @Override
    public void initEnd(int resultCode, String errorMsg, PurchaseInfo info) {
        super.initEnd(resultCode, errorMsg, info);
        // On init failure, the developer payload is sent before the purchase is marked aborted.
        if (resultCode != 1) {
            sendDeveloperPayload();
            purchaseAborted = true;
        }
    }

    @Override
    public void queryProductEnd(int resultCode, String errorMsg, PurchaseProductDetails productDetails) {
        super.queryProductEnd(resultCode, errorMsg, productDetails);
        // A success with null details also counts as a failure.
        if (resultCode != 1 || null == productDetails) {
            purchaseAborted = true;
            sendDeveloperPayload();
            return;
        }
        // Details of another product are not this purchase's.
        if (purchaseInfo == null || !productDetails.getProductId().equals(purchaseInfo.getProductId())) {
            return;
        }
        // orderInfo may be null here, for example before getOrderIdStart has run; the stored
        // details are still updated below.
        if (null != orderInfo) {
            orderInfo.setProductDetails(productDetails);
        }
        // Keyed by purchaseInfo's trans id rather than orderInfo's, so this works whether or not a
        // local order exists.
        ResupplyManager.getInstance().updateProductDetailsAsync(purchaseInfo.getTransId(),
                productDetails.getProductId(), productDetails.getPriceMicros(), productDetails.getCurrencyCode());
    }

    @Override
    public void resupplyEnd(int resultCode, String errorMsg, StorePurchaseData storePurchaseData) {
        super.resupplyEnd(resultCode, errorMsg, storePurchaseData);
        // Resupply ends this purchase whatever its result.
        purchaseAborted = true;
    }
}
