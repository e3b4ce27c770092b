/*
 * Deprecated variant that forwards every callback unchanged: codes are not remapped, and a cancel
 * reaches the wrapped listener as onCancel. It is built with the two-argument constructor, so
 * action stays null and onPurchaseFinished confirms nothing.
 */
package com.valtelin.sdk.purchaselistener;

import com.valtelin.sdk.chain.ActionChain;

import java.util.Map;

@Deprecated
public class LegacyPurchaseListener extends BasePurchaseListener {
    public LegacyPurchaseListener(ActionChain actionChain, PurchaseListener purchaseListener) {
        super(actionChain, purchaseListener);
    }

    @Override
    public void onCancel() {
        this.onPurchaseFinished(-1, "取消", null);
        if (null != this.listener) {
            this.listener.onCancel();
        }

    }

    @Override
    public void onError(int code, String msg, Map params) {
        this.onPurchaseFinished(code, msg, params);
        if (null != this.listener) {
            this.listener.onError(code, msg, params);
        }

    }

    @Override
    public void onFailure(int code, String msg) {
        this.onPurchaseFinished(code, msg, (Map)null);
        if (null != this.listener) {
            this.listener.onFailure(code, msg);
        }

    }

    /**
     * Unlike the base version, success skips the confirmation step.
     */
    @Override
    public void onSuccess(Object result) {

        if (null != this.listener) {
            this.listener.onSuccess(result);
        }

    }
}
