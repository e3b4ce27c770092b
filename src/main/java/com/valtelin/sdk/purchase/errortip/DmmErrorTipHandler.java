/*
 * Turns purchase error messages into localized tip text, adding extra negative codes to the Google
 * handler's table. applyErrorTip splits the params map's "msg" via
 * PurchaseResultHelper.parseErrorList into a stage code, an error code and a text. It looks the
 * error code up first in GoogleErrorTipHandler.ERROR_MESSAGES and then in this class's own table,
 * loads the matching string resource and writes "[stage][code]text" back into the map. The
 * override replaces the parent's applyErrorTip entirely, so the parent's special case for code 6
 * is not applied here.
 */
package com.valtelin.sdk.purchase.errortip;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.helper.PurchaseResultHelper;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

public final class DmmErrorTipHandler extends GoogleErrorTipHandler {

    /**
     * Keeps the Context exactly as passed in; the superclass keeps its own application context,
     * and this one serves the resource lookups here.
     */
    private final Context context2;

    /**
     * Instance constants for the extra codes -101 to -111; none of them appears in the Google
     * table as its static block builds it.
     */
    private final int ERROR_CODE_101 = -101;
    private final int ERROR_CODE_102 = -102;
    private final int ERROR_CODE_103 = -103;
    private final int ERROR_CODE_104 = -104;
    private final int ERROR_CODE_105 = -105;
    private final int ERROR_CODE_106 = -106;
    private final int ERROR_CODE_107 = -107;
    private final int ERROR_CODE_108 = -108;
    private final int ERROR_CODE_109 = -109;
    private final int ERROR_CODE_110 = -110;
    private final int ERROR_CODE_111 = -111;

    /**
     * Error code to string-resource name: -106 and -111 map to the item-unavailable tip and the
     * other codes to the generic purchase error. The capacity of 10 is only a starting size and
     * grows to hold all 11 entries.
     */
    private final SparseArray<String> errorMessages;

    public DmmErrorTipHandler(Context context) {
        super(context);
        this.context2 = context;
        errorMessages = new SparseArray<>(10);
        errorMessages.put(ERROR_CODE_101, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_102, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_103, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_104, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_105, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_107, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_108, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_109, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_110, "r1_gp_purchase_error");
        errorMessages.put(ERROR_CODE_106, "r1_gp_item_unavailable");
        errorMessages.put(ERROR_CODE_111, "r1_gp_item_unavailable");
    }

    /**
     * Returns the live table, not a copy, so changes made through it affect later applyErrorTip
     * lookups.
     */
    public final SparseArray<String> getErrorMessages() {
        return errorMessages;
    }

    public final Context getContext() {
        return context2;
    }

    /**
     * Changes only the "msg" entry of params, and only when msg parses and a known code has a
     * resource name; dialogParams is touched only when parsing fails.
     */
    @Override
    public void applyErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params) {

        // params must be non-null; missing keys give null, and productId is used only for stage
        // 20010.
        String msg = params.get("msg");
        String productId = params.get("productId");

        // A null result means msg is not in the expected format, so the raw msg becomes the dialog
        // text and the map is left as it is.
        List<String> groups = PurchaseResultHelper.parseErrorList(msg);
        if (groups == null) {
            dialogParams.text = msg;
            return;
        }

        // Indexes 0 to 2 assume the parsed list has at least three elements: stage code, error
        // code and message text.
        String level1 = groups.get(0);
        String level2 = groups.get(1);
        String groupMessage = groups.get(2);

        // 127 is the fallback when the stage code is absent or not an integer; the parsed int, not
        // the raw string, goes into the output, so "007" becomes 7.
        int level1Code = 127;
        if (level1 != null) {
            try {
                level1Code = Integer.parseInt(level1);
            } catch (Exception ignore) {
                level1Code = 127;
            }
        }
        // 127 marks a missing or unparsable error code; the method then returns with params
        // unchanged, as it also does for a real code of 127.
        int errorCode = 127;
        if (level2 != null) {
            try {
                errorCode = Integer.parseInt(level2);
            } catch (Exception ignore) {
                errorCode = 127;
            }
        }
        if (errorCode == 127) {
            return;
        }

        String key;
        // The Google table is consulted first and this class's table second; for example, -106 is
        // absent from the Google table and resolves to r1_gp_item_unavailable here.
        boolean google = GoogleErrorTipHandler.ERROR_MESSAGES.indexOfKey(errorCode) >= 0;
        if (google) {
            key = GoogleErrorTipHandler.ERROR_MESSAGES.get(errorCode);
        } else {
            boolean dmm = errorMessages.indexOfKey(errorCode) >= 0;
            key = dmm ? errorMessages.get(errorCode) : null;
        }

        // A code found in neither table leaves key null, and msg stays as it was.
        if (StringUtils.isEmpty(key)) {
            return;
        }

        // A non-empty localized string replaces the parsed text; if the resource lookup yields
        // nothing, the text taken from msg is kept.
        String message = ResourceUtils.getString(context2, key);
        if (!TextUtils.isEmpty(message)) {
            groupMessage = message;
        }

        // 阶段码 20010 时在提示语后附加商品 id
        if (level1Code == 20010
                && !TextUtils.isEmpty(productId)) {
            // Example: stage 20010, code -106, productId p1 and localized text T give T(p1) before
            // the prefix is added.
            groupMessage += "(" + productId + ")";
        }

        // Continuing the example, "[20010][-106]T(p1)" overwrites the original msg entry.
        String formattedMsg = "[" + level1Code + "][" + errorCode + "]" + groupMessage;
        params.put("msg", formattedMsg);
    }
}
