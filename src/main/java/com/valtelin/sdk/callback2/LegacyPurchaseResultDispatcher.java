/*
 * Variant of the purchase dispatcher that skips step-code mapping: each failure callback finishes
 * the request through the inherited finishPurchaseAction, then forwards the caller's own code and
 * message unchanged. Cancel reaches the listener as onCancel, not as an error, and onSuccess only
 * forwards without finishing anything.
 */
package com.valtelin.sdk.callback2;

import com.valtelin.sdk.chain.ActionChain;

import java.util.Map;

@Deprecated
public class LegacyPurchaseResultDispatcher extends PurchaseResultDispatcher {

    /**
     * Leaves purchaseAction null, so the inherited finishPurchaseAction calls find no request to
     * finish.
     */
    public LegacyPurchaseResultDispatcher(ActionChain actionChain, PurchaseListener purchaseListener) {
        super(actionChain, purchaseListener);
    }

    @Override
    public void onCancel() {
        finishPurchaseAction(-1, "取消", null);
        if (purchaseListener != null) {
            purchaseListener.onCancel();
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg, Map extMsgMap) {
        finishPurchaseAction(errorCode, errorMsg, extMsgMap);
        if (purchaseListener != null) {
            purchaseListener.onError(errorCode, errorMsg, extMsgMap);
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        finishPurchaseAction(errorCode, errorMsg, null);

        if (purchaseListener != null) {
            purchaseListener.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        if (purchaseListener != null) {
            purchaseListener.onSuccess(obj);
        }
    }

}
