/*
 * Acknowledges a store purchase as one step of an action chain and reports the outcome to the
 * chain and to the chain's optional listener. run casts the chain to ActionChain, sends
 * acknowledgeStart, then hands the purchase to the chain's purchase client with a callback. Each
 * outcome, including a null purchase or a thrown exception, first calls acknowledgeEnd on the
 * listener and only then reports to the chain through finished or exceptionCallback.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.util.StringUtils;

import java.util.Map;

/**
 * 消耗
 */
public class AcknowledgeAction extends BaseAction<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    public static final String ACTION_NAME = "AcknowledgeAction";

    public AcknowledgeAction(String actionName) {
        super(actionName);

        // Set in the constructor, so the flag is already fixed before any run.
        this.setActionCancelable(false);
    }

    @Override
    public void run(Chain chain, StorePurchaseData purchase) {
        LogHelper.i(actionName, "acknowledgeAsync purchase=" + StringUtils.format(purchase));
        // Assumes every Chain passed in is an ActionChain; any other type throws
        // ClassCastException before the listener hears anything.
        final com.valtelin.sdk.chain.ActionChain actionChain = (com.valtelin.sdk.chain.ActionChain) chain;
        {
            com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
            if (adapter != null) {
                // The start event fires before the null check, so a listener can see
                // acknowledgeStart(null) followed by acknowledgeEnd with 20045.
                adapter.acknowledgeStart(purchase);
            }
        }

        if (purchase == null) {
            final String status = "acknowledgeAsync error! the purchase is null!";
            LogHelper.w(actionName, status);
            {
                com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
                if (adapter != null) {
                    adapter.acknowledgeEnd(20045, status, null);
                }
            }
            // The chain status values in this method are 1 for success, 0 for failure, 2 for error
            // and -1 for cancel.
            actionChain.finished(actionName, 0, 20045, status, null);
            return;
        }

        try {
            actionChain.purchaseClient.acknowledgePurchase(actionChain.getContext(), purchase, new PurchaseListener<StorePurchaseData>() {
                @Override
                public void onSuccess(StorePurchaseData storePurchaseData) {
                    LogHelper.i(actionName, "acknowledgeAsync success!!purchaseData:" + StringUtils.format(purchase));
                    // The captured purchase is updated here, not the callback argument, so the
                    // listener and the stored result both receive the object with consume status
                    // 1.
                    purchase.setConsumeStatus(1);
                    {
                        com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
                        if (adapter != null) {
                            adapter.acknowledgeEnd(1, "SUCCESS", purchase);
                        }
                    }

                    // The result is stored before finished, so it is already set when the chain is
                    // told the step succeeded.
                    setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1, "SUCCESS", true, purchase));
                    actionChain.finished(actionName, 1, 1, "SUCCESS", null);
                }

                @Override
                public void onFailure(int code, String msg) {
                    LogHelper.w(actionName, "acknowledgeAsync error! code=" + code + " errorMsg=" + msg);
                    {
                        com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
                        if (adapter != null) {
                            // The listener always gets 20045 while the chain gets the client's own
                            // code, so the two can report different numbers for one failure.
                            adapter.acknowledgeEnd(20045, msg, purchase);
                        }
                    }
                    actionChain.finished(actionName, 0, code, msg, null);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> params) {
                    LogHelper.w(actionName, "acknowledgeAsync error! code=" + code + " errorMsg=" + msg);
                    {
                        com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
                        if (adapter != null) {
                            adapter.acknowledgeEnd(20045, msg, purchase);
                        }
                    }
                    // Unlike onFailure, this path forwards the client's params map to the chain.
                    actionChain.finished(actionName, 2, code, msg, params);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(actionName, "acknowledgeAsync cancel!");
                    {
                        com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
                        if (adapter != null) {
                            adapter.acknowledgeEnd(20045, "CANCEL", purchase);
                        }
                    }
                    actionChain.finished(actionName, -1, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            {
                com.valtelin.sdk.purchase.listener.PurchaseListener adapter = actionChain.listener;
                if (adapter != null) {
                    adapter.acknowledgeEnd(20045, e.toString(), purchase);
                }
            }
            // An exception thrown by acknowledgePurchase itself goes through the base class with
            // code 20045 instead of finished.
            exceptionCallback(actionChain.getContext(), actionChain, actionName, 20045, e, null);
        }
    }
}
