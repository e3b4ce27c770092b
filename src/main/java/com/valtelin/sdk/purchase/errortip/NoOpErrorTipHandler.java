/*
 * ErrorTipHandler whose applyErrorTip changes neither the dialog params nor the map, so the
 * caller's values stand as given; the constructor ignores its Context.
 */
package com.valtelin.sdk.purchase.errortip;

import android.content.Context;

import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

public class NoOpErrorTipHandler implements ErrorTipHandler {

    public NoOpErrorTipHandler(Context context) {
    }

    @Override
    public void applyErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params) {
        // 不做任何处理
    }
}
