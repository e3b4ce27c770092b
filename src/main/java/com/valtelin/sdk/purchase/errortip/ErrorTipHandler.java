/*
 * Strategy for adjusting an error tip dialog's parameters and the message map for a status code.
 */
package com.valtelin.sdk.purchase.errortip;

import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

public interface ErrorTipHandler {

    void applyErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params);
}
