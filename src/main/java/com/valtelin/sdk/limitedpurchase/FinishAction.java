/*
 * Chain action that turns a limited purchase into a cancellation: when run it ignores the purchase
 * list and reports error 20080 with message LIMITED_PURCHASE_CANCEL.
 */
package com.valtelin.sdk.limitedpurchase;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.chain.ActionChain;

import java.util.List;

public class FinishAction extends BaseAction<List<StorePurchaseData>, PurchaseResult<Object>> {
    /**
     * CustomLimitedStrategy builds the action with this name as its tag.
     */
    public static final String ACTION_NAME = "FinishAction";

    public FinishAction(String actionTag) {
        super(actionTag);
    }

    // Ends the chain with the limited-purchase cancel error.
    @Override
    public void run(BaseAction.Chain chain, List<StorePurchaseData> params) {
        final ActionChain realChain = (ActionChain) chain;
        realChain.notifyError(20080, "LIMITED_PURCHASE_CANCEL",
                null);
    }
}
