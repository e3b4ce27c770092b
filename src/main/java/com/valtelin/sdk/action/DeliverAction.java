/*
 * Delivers one purchase through the chain's delivery service as a step of an action chain. run
 * checks the purchase, then deliverPurchase hands it to consumePurchase along with the chain's
 * purchaseInfo and the extras from getExtras. The callback of consumePurchase reports the outcome
 * back. Each outcome first tells the chain's listener through deliverEnd and then ends the chain,
 * so the action never calls proceed.
 */
package com.valtelin.sdk.action;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.json.JsonParser;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.billing.DeliverInfo;

import java.util.Map;

public class DeliverAction extends BaseAction<StorePurchaseData, ActionResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "DeliverAction";

    public DeliverAction(String actionName) {
        super(actionName);
        // Marks this action as not cancelable, a flag kept by BaseAction.
        setActionCancelable(false);
    }

    @Override
    public void run(BaseAction.Chain chain, StorePurchaseData purchaseData) {
        LogHelper.i(ACTION_NAME, "deliver run purchases:" + JsonParser.toJsonString(purchaseData));
        ActionChain realChain = (ActionChain) chain;
        if(realChain.listener!=null) {
            realChain.listener.deliverStart(purchaseData);
        }

        // At this point the listener has already received deliverStart with the null value. The
        // chain then ends through unKnownErrorCallback with code 20051.
        if (purchaseData == null) {
            LogHelper.e(actionName, "deliver error! the originalPurchase is null!");
            if(realChain.listener != null) {
                realChain.listener.deliverEnd(20051, "deliver error! the originalPurchase is null!", null);
            }

            unKnownErrorCallback(realChain, actionName, 20051, null);
             return;
        }

        try {
            // Anything thrown synchronously inside deliverPurchase, including the Activity cast,
            // lands in the catch below and is reported with code 20051.
            deliverPurchase(realChain, purchaseData);
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.deliverEnd(20051, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, actionName, 20051, e, null);
        }
    }

    private void deliverPurchase(final ActionChain actionChain, final StorePurchaseData purchases) {
        LogHelper.i(actionName, "deliver purchase:" + JsonParser.toJsonString(purchases));
        // The chain's context must be an Activity. Any other context throws a ClassCastException
        // here, which run catches.
        Activity activity = (Activity) actionChain.getContext();

        actionChain.deliveryService.consumePurchase(activity, actionChain.purchaseInfo, purchases, getExtras(), new PurchaseListener<DeliverInfo>() {
            @Override
            public void onSuccess(DeliverInfo deliverInfo) {
                LogHelper.i(actionName, "deliver onSuccess!! deliver=" + JsonParser.toJsonString(deliverInfo));

                if(actionChain.listener != null) {
                    actionChain.listener.deliverEnd(1, "SUCCESS", purchases);
                }


                // Only the success, failure and error paths store a result; cancel leaves it
                // unset.
                setPurchaseResult(new ActionResult<StorePurchaseData>(1, 1, "SUCCESS", true, purchases));
                actionChain.finished(actionName, 1, 1, "SUCCESS", null);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(actionName, "deliver onFailure[" + purchases.toString() + "] statusCode = " + statusCode
                        + " errorMsg = " + errorMsg);
                if (actionChain.listener != null) {
                    actionChain.listener.deliverEnd(20051, errorMsg, purchases);
                }
                // The reported code is 20051 whatever statusCode the service gave; statusCode
                // appears only in the log.
                setPurchaseResult(new ActionResult<StorePurchaseData>(0, 20051, errorMsg,
                        false, purchases));
                actionChain.finished(actionName, 0, 20051, errorMsg, null);
            }

            @Override
            public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
                LogHelper.e(actionName, "deliver onError[" + purchases.toString() + "] statusCode = " + statusCode + " errorMsg = "
                        + errorMsg);
                if (actionChain.listener != null) {
                    // The listener gets the message after it passes through getNetErrorMsg, while
                    // the stored result keeps the raw errorMsg. The chain then ends through
                    // netErrorCallback with code 20050 instead of through finished.
                    actionChain.listener.deliverEnd(20050,
                            getNetErrorMsg(actionChain.getContext(), errorMsg), purchases);
                }
                setPurchaseResult(new ActionResult<StorePurchaseData>(2, 20050, errorMsg,
                        false, purchases));
                netErrorCallback(actionChain.getContext(), actionChain, actionName, 20050, errorMsg, params);
            }

            @Override
            public void onCancel() {
                LogHelper.w(actionName, "deliver onFailure[" + purchases.toString() + "] onCancel!!");
                if (actionChain.listener != null) {
                    actionChain.listener.deliverEnd(20051, "CANCEL", purchases);
                }
                actionChain.finished(actionName, -1, 20051, "CANCEL", null);
            }
        });
    }

    /**
     * Supplies the extras passed to consumePurchase. This class passes null, and a subclass can
     * override the method to pass its own.
     */
    protected Bundle getExtras() {
        return null;
    }

}
