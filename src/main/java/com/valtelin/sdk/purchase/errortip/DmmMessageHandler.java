/*
 * Maps purchase error text to localized tips by keyword rather than by code. applyErrorTip parses
 * the params map's "msg" with PurchaseResultHelper.parseErrorList and requires a numeric error
 * code. It then scans the separate "errorMsg" entry for any keyword in MESSAGE_MAP and rewrites
 * "msg" either with the matched string resource or with the raw errorMsg.
 */
package com.valtelin.sdk.purchase.errortip;

import android.content.Context;
import android.util.ArrayMap;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.helper.PurchaseResultHelper;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;
import java.util.Map;

public class DmmMessageHandler implements ErrorTipHandler {
    private static final String TAG = "DmmMsgProcesser";

    /**
     * Shared, public and mutable table from substrings of errorMsg to string-resource names; an
     * entry added by any code affects every instance.
     */
    public static ArrayMap<String, String> MESSAGE_MAP = new ArrayMap<>(8);

    static {
        // 用户取消支付
        MESSAGE_MAP.put("User canceled.", "r1_gp_user_canceled");
        MESSAGE_MAP.put("Error during query product", "r1_gp_item_not_owned");
        MESSAGE_MAP.put("iabHelper is null,unknown error", "r1_gp_purchase_error");
        // 支付失败
        MESSAGE_MAP.put("Error during purchase", "r1_gp_purchase_error");
        MESSAGE_MAP.put("Error during query consume", "r1_gp_purchase_error");
    }


    private Context context;

    public DmmMessageHandler(Context context) {
        // Only the application context is kept, so the handler does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    @Override
    public void applyErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params) {

        String msg = params.get("msg");
        String errorMsg = params.get("errorMsg");
        String errorCode = params.get("errorCode");

        final List<String> groups = PurchaseResultHelper.parseErrorList(msg);

        if (groups == null) {
            // 格式不匹配，直接返回
            dialogParams.text = msg;
            return;
        }

        String level1 = groups.get(0);
        String level2 = groups.get(1);
        String groupMessage = groups.get(2);

        int iErrorCode;

        // A null or non-numeric level2 makes parseInt throw, giving 127, and the method then
        // returns without touching params.
        try {
            iErrorCode = Integer.parseInt(level2);
        } catch (Exception e) {
            e.printStackTrace();
            iErrorCode = 127;
        }

        if (iErrorCode == 127) {
            return;
        }

        String key = "";

        // Every keyword is tested; when several occur in errorMsg, the one visited last in the
        // map's iteration order wins. A null errorMsg matches nothing.
        for (String keyword : MESSAGE_MAP.keySet()) {
            if (errorMsg != null && errorMsg.contains(keyword)) {
                key = MESSAGE_MAP.get(keyword);
            }
        }

        // With no keyword matched, msg becomes the stage string in brackets followed by errorMsg,
        // with no error code, e.g. "[3]timeout".
        if (StringUtils.isEmpty(key)) {
            String formattedMsg = "[" + level1 + "]" + errorMsg;

            params.put("msg", formattedMsg);

        } else {

            // Example: errorMsg "Error during purchase: x", stage "3" and code 6 give "[3][6]"
            // plus the purchase-error string; if that string is empty, msg is left as it was.
            String message = ResourceUtils.getString(context, key);
            if (StringUtils.isNotEmpty(message)) {
                String formattedMsg = "[" + level1 + "][" + iErrorCode + "]" + message;
                params.put("msg", formattedMsg);
            }
        }
    }
}
