/*
 * Launches an in-app purchase for a given order and reports its start and end both to the chain's
 * optional listener and to the chain itself. The listener gets inAppPurchaseStart before the order
 * is checked, so even a null order produces a start and end pair. On success the store purchase
 * data becomes this action's result and the chain finishes with status 1. Error, cancel and
 * failure all give the listener code 20030 but end the chain with status 2, -1 and 0 respectively.
 * An exception while starting the purchase is reported to the listener and to exceptionCallback
 * with code 20030.
 */
package com.valtelin.sdk.action;

import android.app.Activity;

import com.valtelin.sdk.chain.Chain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

public class InAppPurchaseAction extends BaseAction<PurchaseOrderInfo, ActionResult<StorePurchaseData>> {
    public static final String IN_APP_PURCHASE_ACTION = "InAppPurchaseAction";

    public InAppPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final BaseAction.Chain actionChain, final PurchaseOrderInfo purchaseOrderInfo) {
        LogHelper.i(IN_APP_PURCHASE_ACTION, "launchPurchaseFlow orderInfo:" + StringUtils.toJson(purchaseOrderInfo));

        final com.valtelin.sdk.chain.Chain chain = (com.valtelin.sdk.chain.Chain) actionChain;

        // The listener is optional; every notification in this method is guarded by the same null
        // check.
        if (chain.listener != null) {
            chain.listener.inAppPurchaseStart(purchaseOrderInfo);
        }

        // A null order ends the chain with status 0 and code 20030 without contacting the purchase
        // client.
        if (purchaseOrderInfo == null) {
            LogHelper.e(IN_APP_PURCHASE_ACTION, "launchPurchaseFlow error! orderId is null!");
            if (chain.listener != null) {
                chain.listener.inAppPurchaseEnd(20030, "launchPurchaseFlow error! orderId is null!", null);
            }
            chain.finished(IN_APP_PURCHASE_ACTION, 0, 20030, "launchPurchaseFlow error! orderId is null!", null);
            return;
        }

        try {
            // If getActivity does not return an Activity, the ClassCastException is caught below
            // and reported with code 20030.
            Activity activity = (Activity) chain.getActivity();
            chain.purchaseClient.startPurchase(activity, purchaseOrderInfo, new com.valtelin.sdk.callback2.PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData storePurchaseData) {
                    LogHelper.i(IN_APP_PURCHASE_ACTION, "purchase onSuccess purchase=" + StringUtils.toJson(storePurchaseData));
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(1, "SUCCESS", storePurchaseData);
                    }

                    setPurchaseResult(new ActionResult<>(
                            1,
                            1,
                            "SUCCESS",
                            true,
                            storePurchaseData));

                    chain.finished(IN_APP_PURCHASE_ACTION, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onError(int statusCode, String message,  Map<String, Object> respone) {
                    // The product id comes from chain.purchaseInfo, not from the order, so
                    // purchaseInfo must be set or this log line throws inside the callback.
                    LogHelper.w(IN_APP_PURCHASE_ACTION, "purchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + message);
                    if (chain.listener != null) {
                        // The listener always gets 20030 here, while the chain below gets the
                        // store's own statusCode, with status 2 and no response map.
                        chain.listener.inAppPurchaseEnd(20030, message, null);
                    }
                    chain.finished(IN_APP_PURCHASE_ACTION, 2, statusCode, message, null);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(IN_APP_PURCHASE_ACTION, "purchase onCancel!!");
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(20030, "CANCEL", null);
                    }
                    chain.finished(IN_APP_PURCHASE_ACTION, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // Same precondition as in onError: chain.purchaseInfo must be non-null for
                    // this log line.
                    LogHelper.w(IN_APP_PURCHASE_ACTION, "purchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(20030, errorMsg, null);
                    }
                    // Failure ends the chain with status 0, which keeps it apart from error (2)
                    // and cancel (-1).
                    chain.finished(IN_APP_PURCHASE_ACTION, 0, statusCode, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (chain.listener != null) {
                chain.listener.inAppPurchaseEnd(20030, e.toString(), null);
            }
            // The listener is told before exceptionCallback, so it sees the end of the purchase
            // even when the flow never started.
            exceptionCallback(chain.getActivity(), chain, IN_APP_PURCHASE_ACTION, 20030, e, null);
        }
    }
}
