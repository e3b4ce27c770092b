/*
 * Consumes one store purchase as a step of an action chain. run reads the chain's status listener,
 * reports consumeStart, then hands the purchase to the chain's purchase client. Every outcome
 * reports consumeEnd to that listener and then ends the chain through finished or
 * exceptionCallback: a null purchase, the client's success, failure, error or cancel callback, or
 * a thrown exception. Only the success path marks the purchase as consumed and stores an
 * ActionResult.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

public class ConsumeAction extends BaseAction<StorePurchaseData, ActionResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "ConsumeAction";

    public ConsumeAction(String name) {
        super(name);
        setActionCancelable(false);
    }

    @Override
    public void run(BaseAction.Chain chain, final StorePurchaseData purchase) {
        LogHelper.i(actionName, "consumeAsync purchase=" + StringUtils.toJson(purchase));

        // The cast requires the chain to be an ActionChain; any other Chain implementation throws
        // ClassCastException here, before anything is logged to the listener.
        final ActionChain realChain = (ActionChain) chain;
        com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
        // consumeStart fires before the null check, so a listener sees a start followed by a
        // consumeEnd even when the purchase is null.
        if (purchaseListener != null) {
            purchaseListener.consumeStart(purchase);
        }
        // A null purchase ends the chain at once with status 0 and code 20040, passes null as the
        // data to consumeEnd, and never reaches the purchase client.
        if (purchase == null) {
            LogHelper.w(actionName, "consumeAsync error! the purchase is null!");
            purchaseListener = realChain.listener;
            if (purchaseListener != null) {
                purchaseListener.consumeEnd(20040, "consumeAsync error! the purchase is null!", null);
            }
            realChain.finished(actionName, 0, 20040, "consumeAsync error! the purchase is null!", null);
            return;
        }
        // Exceptions thrown while starting the call, such as from a null purchase client, land in
        // the catch block; outcomes reported later arrive through the listener methods below.
        try {
            realChain.purchaseClient.consumePurchase(
                    realChain.getContext(), purchase,
                    new PurchaseListener<StorePurchaseData>() {
                        // On success the outer purchase, not the storePurchaseData argument, gets
                        // consume status 1 and is reported. The result is stored with
                        // setPurchaseResult before finished runs with status 1 and code 1, so it
                        // is already in place when the chain finishes.
                        @Override
                        public void onSuccess(StorePurchaseData storePurchaseData) {
                            LogHelper.i(actionName, "consumeAsync success!! purchaseData:"
                                    + StringUtils.toJson(purchase));
                            purchase.setConsumeStatus(1);

                            com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
                            if (purchaseListener != null) {
                                purchaseListener.consumeEnd(1, "SUCCESS", purchase);
                            }
                            setPurchaseResult(new ActionResult<>(1, 1, "SUCCESS", true, purchase));
                            realChain.finished(actionName, 1, 1, "SUCCESS", null);
                        }

                        // Failure reports code 20040 to the listener but passes the client's own
                        // errorCode to finished with status 0; no result is stored.
                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            LogHelper.w(actionName, "consumeAsync error! code=" + errorCode
                                    + " errorMsg=" + errorMsg);

                            com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
                            if (purchaseListener != null) {
                                purchaseListener.consumeEnd(20040, errorMsg, purchase);
                            }

                            realChain.finished(actionName, 0, errorCode, errorMsg, null);
                        }

                        // Differs from onFailure only in finishing with status 2 and forwarding
                        // the client's extra map.
                        @Override
                        public void onError(int code, String errorMsg, Map<String, Object> extra) {
                            LogHelper.w(actionName, "consumeAsync error! code=" + code
                                    + " errorMsg=" + errorMsg);

                            com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
                            if (purchaseListener != null) {
                                purchaseListener.consumeEnd(20040, errorMsg, purchase);
                            }

                            realChain.finished(actionName, 2, code, errorMsg, extra);
                        }

                        // Cancel reports "CANCEL" and finishes with -1 as both status and code.
                        @Override
                        public void onCancel() {
                            LogHelper.w(actionName, "consumeAsync cancel!");

                            com.valtelin.sdk.purchase.listener.PurchaseListener purchaseListener = realChain.listener;
                            if (purchaseListener != null) {
                                purchaseListener.consumeEnd(20040, "CANCEL", purchase);
                            }

                            realChain.finished(actionName, -1,
                                    -1, "CANCEL", null);
                        }
                    });
        } catch (Exception e) {
            // The listener gets e.toString() as the message, and exceptionCallback ends the chain
            // with code 20040.
            e.printStackTrace();

            purchaseListener = realChain.listener;
            if (purchaseListener != null) {
                purchaseListener.consumeEnd(20040, e.toString(), purchase);
            }
            exceptionCallback(realChain.getContext(), realChain, actionName, 20040, e, null);
        }
    }
}
