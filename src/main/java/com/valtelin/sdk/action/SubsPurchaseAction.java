/*
 * Launches a subscription purchase for a given order through startPurchaseWithOrder, following the
 * same path as the in-app purchase action but with code 20031. The listener, if set, receives the
 * shared inAppPurchaseStart and inAppPurchaseEnd hooks. On success the store purchase data becomes
 * this action's result and the chain finishes with status 1; error ends with status 2 and forwards
 * the extra response map, cancel with -1, and failure with 0. A null order ends the chain with
 * status 0 and code 20031 before the client is called.
 */
package com.valtelin.sdk.action;

import android.app.Activity;

import com.valtelin.sdk.chain.Chain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

public class SubsPurchaseAction extends BaseAction<PurchaseOrderInfo, ActionResult<StorePurchaseData>> {
    public static final String SUBS_PURCHASE_ACTION = "SubsPurchaseAction";

    public SubsPurchaseAction(String actionName) {
        super(actionName);
    }

    @Override
    public void run(final BaseAction.Chain actionChain, PurchaseOrderInfo purchaseOrderInfo) {
        LogHelper.i(SUBS_PURCHASE_ACTION, "launchSubscriptionPurchaseFlow orderInfo:" + StringUtils.toJson(purchaseOrderInfo));

        final com.valtelin.sdk.chain.Chain chain = (com.valtelin.sdk.chain.Chain) actionChain;

        // The start notification precedes the null check, so a null order still produces a
        // matching inAppPurchaseEnd.
        if (chain.listener != null) {
            chain.listener.inAppPurchaseStart(purchaseOrderInfo);
        }

        if (purchaseOrderInfo == null) {
            LogHelper.e(SUBS_PURCHASE_ACTION, "launchSubscriptionPurchaseFlow error! orderId is null!");
            if (chain.listener != null) {
                chain.listener.inAppPurchaseEnd(20031, "launchSubscriptionPurchaseFlow error! orderId is null!", null);
            }
            chain.finished(SUBS_PURCHASE_ACTION, 0, 20031, "launchSubscriptionPurchaseFlow error! orderId is null!", null);
            return;
        }

        try {
            // A non-Activity from getActivity throws ClassCastException, which the catch below
            // reports with code 20031.
            Activity activity = (Activity) chain.getActivity();
            chain.purchaseClient.startPurchaseWithOrder(activity, purchaseOrderInfo, new com.valtelin.sdk.callback2.PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData storePurchaseData) {
                    LogHelper.w(SUBS_PURCHASE_ACTION, "subsPurchase onSuccess!!!! purchase="
                            + StringUtils.toJson(storePurchaseData));

                    if (chain.listener != null) {
                        // The listener is told of success before the result is set and the chain
                        // is finished.
                        chain.listener.inAppPurchaseEnd(1, "SUCCESS", storePurchaseData);
                    }

                    setPurchaseResult(new ActionResult<>(
                            1,
                            1,
                            "SUCCESS",
                            true,
                            storePurchaseData));

                    chain.finished(SUBS_PURCHASE_ACTION, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onError(int statusCode, String message,  Map<String, Object> additionResponse) {
                    // The product id comes from chain.purchaseInfo, not from the order, so
                    // purchaseInfo must be non-null for this log line.
                    LogHelper.w(SUBS_PURCHASE_ACTION, "subsPurchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + message);
                    if (chain.listener != null) {
                        // The listener always gets 20031 here; the store's statusCode goes only to
                        // the chain.
                        chain.listener.inAppPurchaseEnd(20031, message, null);
                    }
                    // Unlike failure and cancel, the error path forwards the store's extra
                    // response map to the chain.
                    chain.finished(SUBS_PURCHASE_ACTION, 2, statusCode, message, additionResponse);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(SUBS_PURCHASE_ACTION, "subsPurchase onCancel!!");
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(20031, "CANCEL", null);
                    }
                    chain.finished(SUBS_PURCHASE_ACTION, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(SUBS_PURCHASE_ACTION, "subsPurchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (chain.listener != null) {
                        chain.listener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    // Failure ends the chain with status 0, keeping it apart from error (2) and
                    // cancel (-1).
                    chain.finished(SUBS_PURCHASE_ACTION, 0, statusCode, errorMsg, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (chain.listener != null) {
                chain.listener.inAppPurchaseEnd(20031, e.toString(), null);
            }
            // The listener is notified with the exception text before exceptionCallback, both with
            // code 20031.
            exceptionCallback(chain.getActivity(), chain, SUBS_PURCHASE_ACTION, 20031, e, null);
        }
    }
}
