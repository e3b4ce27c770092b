/*
 * Chain action that ends the purchase flow as a limit cancel: when run, it ignores the purchase
 * list and tells the ActionChain it finished under FINISH_ACTION_NAME with 2, code 20080 and
 * "LIMITED_PURCHASE_CANCEL".
 */
package com.valtelin.sdk.purchase.strategy;

import com.valtelin.sdk.action.BaseAction;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.action.ActionResult;

import java.util.List;

/**
 *   以限购取消结束支付流程
 */
public class FinishPurchaseAction extends BaseAction<List<StorePurchaseData>, ActionResult<Object>> {
	public static final String FINISH_ACTION_NAME = "FinishAction";
	public FinishPurchaseAction(String name) {
		super(name);
	}

	@Override
	public void run(com.valtelin.sdk.action.BaseAction.Chain chain, List<StorePurchaseData> t) {
		// chain must be a com.valtelin.sdk.chain.ActionChain, or the cast throws ClassCastException.
		com.valtelin.sdk.chain.ActionChain realChain = (com.valtelin.sdk.chain.ActionChain) chain;
        // 20080 is one of the final codes in PurchaseResultDispatcher, so if it reaches that
        // dispatcher it is passed on unchanged rather than remapped by step.
        realChain.finished(FINISH_ACTION_NAME, 2, 20080, "LIMITED_PURCHASE_CANCEL", null);
	}

}
