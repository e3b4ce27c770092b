/*
 * Gives purchase-chain steps their own name for a result; it adds nothing to PurchaseResult, and
 * both constructors pass every argument straight up, so code reading a PurchaseResult reads it the
 * same way.
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.billing.PurchaseResult;

/**
 * The result of one purchase-chain step, as the steps and their listeners name it; the same
 * status, code, message, success flag and payload as PurchaseResult.
 */
public class ActionResult<T> extends PurchaseResult<T> {

    public ActionResult(int code, String msg, boolean isSuccess) {
        super(code, msg, isSuccess);
    }

    public ActionResult(int status, int code, String msg, boolean isSuccess, T result) {
        super(status, code, msg, isSuccess, result);
    }
}
