/*
 * Extends the Google Play error localization with codes -101 to -111 and a product id suffix. Its
 * handleErrorTip replaces the parent's without calling it, so the parent's data-is-null and
 * network-range branches do not run here. Codes are looked up first in the parent's static
 * messageMap, then in this instance's messageMap2. Stage and code are parsed to integers, and the
 * output is "[stage][code]" plus localized text, with the product id appended for stage 20010.
 */
package com.valtelin.sdk.purchase.error;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.parser.MessageParser;

import java.util.List;
import java.util.Map;

import kotlin.text.StringsKt;

public final class GooglePlayPurchaseErrorHandler extends GooglePlayErrorHandler {
    /**
     * Per-instance table for the negative codes; -106 and -111 map to item-unavailable text, the
     * rest to the generic purchase-error text.
     */
    private final SparseArray<String> messageMap2;

    private final int ERROR_CODE_NEG101 = -101;
    private final int ERROR_CODE_NEG102 = -102;
    private final int ERROR_CODE_NEG103 = -103;
    private final int ERROR_CODE_NEG104 = -104;
    private final int ERROR_CODE_NEG105 = -105;
    private final int ERROR_CODE_NEG106 = -106;
    private final int ERROR_CODE_NEG107 = -107;
    private final int ERROR_CODE_NEG108 = -108;
    private final int ERROR_CODE_NEG109 = -109;
    private final int ERROR_CODE_NEG110 = -110;
    private final int ERROR_CODE_NEG111 = -111;

    private final Context context2;

    public GooglePlayPurchaseErrorHandler(Context context) {
        super(context);
        // Stores the context as passed, unlike the parent, which keeps the application context;
        // resource lookups in this class use this one.
        this.context2 = context;
        this.messageMap2 = new SparseArray<>(10);

        messageMap2.put(ERROR_CODE_NEG101, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG102, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG103, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG104, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG105, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG107, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG108, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG109, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG110, "r1_gp_purchase_error");
        messageMap2.put(ERROR_CODE_NEG106, "r1_gp_item_unavailable");
        messageMap2.put(ERROR_CODE_NEG111, "r1_gp_item_unavailable");
    }

    public final SparseArray<String> getMessageMap2() {
        return messageMap2;
    }

    public final Context getContext2() {
        return context2;
    }

    @Override
    public void handleErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params) {
        String msg = params.get("msg");
        String productId = params.get("productId");
        List<String> value = MessageParser.parseStageCodeMessage(msg);
        if (value == null) {
            dialogParams.message = msg;
            return;
        }
        String stageCode = value.get(0);
        String code = value.get(1);
        String message = value.get(2);
        // Stage falls back to 127 when null or non-numeric and is printed as the parsed integer,
        // so "020010" appears as 20010.
        Integer stageCodeValue = stageCode != null ? StringsKt.toIntOrNull(stageCode) : null;
        int stage = stageCodeValue != null ? stageCodeValue : 127;
        Integer codeValue = code != null ? StringsKt.toIntOrNull(code) : null;
        int errorCode = codeValue != null ? codeValue : 127;
        // 127 is the code sentinel here, unlike -127 in the parent; a literal code 127 is also
        // skipped.
        if (errorCode == 127) {
            return;
        }

        String key;
        // Parent entries win, so a code present in both tables takes the parent's resource; a code
        // in neither table leaves msg unchanged.
        if (messageMap.indexOfKey(errorCode) >= 0) {
            key = messageMap.get(errorCode);
        } else if (messageMap2.indexOfKey(errorCode) >= 0) {
            key = messageMap2.get(errorCode);
        } else {
            key = null;
        }

        if (StringUtils.isEmpty(key)) {
            return;
        }
        String targetMsg = ResourceUtils.getString(context2, key);
        if (TextUtils.isEmpty(targetMsg)) {
            targetMsg = message;
        }

        StringBuilder sb
                = new StringBuilder()
                .append("[")
                .append(stage)
                .append("][")
                .append(errorCode)
                .append("]");

        // Example: stage "20010", code "-106" and productId "p1" yield "[20010][-106]" plus the
        // item-unavailable text and "(p1)"; the suffix is added even when the parsed message is
        // the fallback.
        if (stage == 20010 && !TextUtils.isEmpty(productId)) {
            targetMsg += "(" + productId + ")";
        }

        sb.append(targetMsg);
        params.put("msg", sb.toString());

    }
}
