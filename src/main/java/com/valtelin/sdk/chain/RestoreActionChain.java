/*
 * Runs a purchase-check chain that only goes on while owned purchases exist. The
 * QueryPurchasesAction result must be a non-empty list, and the list ConsumeListAction works on
 * must be non-empty too. While step is in range, errors, failures and cancels of ConsumeListAction
 * don't stop the chain; they fall back to the list the consume step was given. Every other tag and
 * outcome is left to ActionChain. createChain makes each next link a RestoreActionChain, so this
 * routing holds for the whole chain.
 */
package com.valtelin.sdk.chain;

import android.content.Context;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.core.purchase.PurchaseHandler;
import com.valtelin.sdk.purchase.PurchaseRequest;

import java.util.List;
import java.util.Map;

public class RestoreActionChain extends ActionChain {

    private static final String CHAIN_TAG3 = "RestoreActionChain";

    public RestoreActionChain(Context context, List<BaseAction> actionList, int index,
                                    PurchaseHandler paymentController, PurchaseRequest purchaseAction) {
        super(context, actionList, index, paymentController, purchaseAction);
    }

    /**
     * Takes the extra actionFlow string that ActionChain's matching constructor receives;
     * createChain always uses this form.
     */
    public RestoreActionChain(Context context, List<BaseAction> actionList, int index,
                                    PurchaseHandler paymentController, PurchaseRequest purchaseAction, String actionFlow) {
        super(context, actionList, index, paymentController, purchaseAction, actionFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<BaseAction> actionList, int index,
                                      PurchaseHandler paymentController, PurchaseRequest purchaseAction, String actionFlow) {
        // The new link is built with this chain's getContext() and the given list, index, handler,
        // request and flow.
        return new RestoreActionChain(getContext(), actionList, index, paymentController, purchaseAction, actionFlow);
    }

    @Override
    protected void handleResult(String tag, PurchaseResult purchaseResult, Object params) {
        // tag is the name of the action that just finished; e.g. "QueryPurchasesAction" goes to
        // handleQueryPurchases and an unknown name goes to ActionChain.
        switch (tag) {
            case "QueryPurchasesAction":
                // Only a non-empty purchase list moves the chain on.
                handleQueryPurchases(tag, purchaseResult, params);
                break;
            case "ConsumeListAction":
                // The list this action was given is passed on to the next step.
                handleConsumeList(tag, params);
                break;
            default:
                super.handleResult(tag, purchaseResult, params);
        }
    }

    private void handleConsumeFailure(String tag, int resultCode, String msg, Map<String, Object> extParams) {
        // A failed, errored or cancelled consume does not end the check. The chain continues with
        // the list the consume action received, taken from getPreviousAction at index - 1.
        if (actions != null && step >= 0 && step <= actions.size()) {
            // The consume step's own params become the list checked next, so an empty or non-list
            // value still ends in the "no subscription product" failure.
            Object result = getPreviousAction().getParams();
            handleConsumeList(tag, result);
        } else {
            // Out of range, an error or a cancel is also reported through
            // ActionChain.handleFailed, not through its own base handler.
            super.handleFailed(tag, resultCode, msg, extParams);
        }
    }

    @Override
    protected void handleError(String tag, int code, String msg, Map<String, Object> extParams) {
        switch (tag) {
            case "ConsumeListAction":
                handleConsumeFailure(tag, code, msg, extParams);
                break;
            default:
                super.handleError(tag, code, msg, extParams);
        }
    }

    @Override
    protected void handleFailed(String tag, int code, String msg, Map<String, Object> extParams) {
        switch (tag) {
            case "ConsumeListAction":
                handleConsumeFailure(tag, code, msg, extParams);
                break;
            default:
                super.handleFailed(tag, code, msg, extParams);
        }
    }

    @Override
    protected void handleCancel(String tag, int code, String msg, Map<String, Object> extParams) {
        switch (tag) {
            case "ConsumeListAction":
                handleConsumeFailure(tag, code, msg, extParams);
                break;
            default:
                super.handleCancel(tag, code, msg, extParams);
        }
    }

    /**
     * params is not read here. A result list of two purchases is passed on whole with proceed,
     * while null, an empty list or a non-list result yields code 0.
     */
    private void handleQueryPurchases(String tag, PurchaseResult purchaseResult, Object params) {
        List purchases = null;
        try {
            // A result that is not a List ends up as null and is reported as owning nothing.
            purchases = (List) purchaseResult.getResult();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (purchases == null || purchases.isEmpty()) {
            // This calls super directly, so the result does not re-enter this class's failure
            // routing.
            super.handleFailed(tag, 0, "you don't own any product.", null);
            return;
        }
        try {
            // A ClassCastException thrown while proceeding is only printed, so no failure callback
            // follows from it.
            proceed(purchases);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same check as handleQueryPurchases, but on params, the list the consume step worked on, and
     * with its own message; e.g. an empty ArrayList fails with code 0.
     */
    private void handleConsumeList(String tag, Object params) {
        List purchases = null;
        try {
            purchases = (List) params;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        if (purchases == null || purchases.size() == 0) {
            // This calls super, because the ConsumeListAction tag would otherwise route back into
            // handleConsumeFailure.
            super.handleFailed(tag, 0, "you don't own any subscription product.", null);
            return;
        }
        try {
            proceed(purchases);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
}
