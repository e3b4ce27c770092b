/*
 * Rewrites the params map's "msg" for store purchase errors as "[stage][code]localized text".
 * applyErrorTip splits msg with PurchaseResultHelper.parseErrorList and parses the second part as
 * an error code. One special case also switches the dialog to a lack-of-permission type with an
 * activate button; any other code is looked up in ERROR_MESSAGES, and the named string resource is
 * loaded through ResourceUtils.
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

/**
 * 谷歌支付提示语处理
 */
public class GoogleErrorTipHandler implements ErrorTipHandler {

    // 错误码到提示语资源名的映射
    public static SparseArray<String> ERROR_MESSAGES = new SparseArray<>(16);

    static {
        // Several codes share one resource name, and a code with no entry here, such as 0,
        // produces no rewrite. The table is public and mutable, and DmmErrorTipHandler reads it
        // too.
        ERROR_MESSAGES.put(-3, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(-2, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(-1, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(1, "r1_gp_user_canceled");
        ERROR_MESSAGES.put(2, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(3, "r1_gp_service_unavailable");
        ERROR_MESSAGES.put(4, "r1_gp_item_unavailable");
        ERROR_MESSAGES.put(12, "r1_gp_service_disconnect");

        ERROR_MESSAGES.put(5, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(6, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(7, "r1_gp_item_already_owned");
        ERROR_MESSAGES.put(8, "r1_gp_item_not_owned");
    }

    /**
     * Package name of the Google Play Store app.
     */
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
    private Context context;

    public GoogleErrorTipHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void applyErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params) {

        String msg = params.get("msg");

        final List<String> groups = PurchaseResultHelper.parseErrorList(msg);

        if (groups == null) {
            // 格式不匹配，直接返回
            dialogParams.text = msg;
            return;
        }

        String level1 = groups.get(0);
        String level2 = groups.get(1);
        String groupMessage = groups.get(2);

        // -127 marks a missing or unparsable code and ends processing with params untouched; the
        // stage string level1 is used as it is, not parsed.
        int realCode;
        try {
            realCode = Integer.parseInt(level2);
        } catch (Exception e) {
            e.printStackTrace();
            realCode = -127;
        }
        if (realCode == -127) {
            return;
        }

        String formattedMsg;
        String key;
        // Code 6 with "data is null" in the message text is checked before the table lookup, so it
        // never gets the generic purchase-error tip that 6 maps to.
        if (realCode == 6 && (groupMessage != null && groupMessage.contains("data is null"))) {

            formattedMsg = "[" + level1 + "][" + realCode + "]" + ResourceUtils.getString(context, "r1_gp_store_lack_of_perm");

            params.put("msg", formattedMsg);

            // Besides the text, the dialog type and button label change, and the method returns
            // before the table lookup.
            dialogParams.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;

            dialogParams.buttonText = ResourceUtils.getString(context, "r1_goto_activate");

            return;
        }
        // SparseArray.get returns null for a code without an entry, and the isEmpty check then
        // ends the method.
        key = ERROR_MESSAGES.get(realCode);

        if (StringUtils.isEmpty(key)) {
            return;
        }
        String message = ResourceUtils.getString(context, key);

        // Example: stage "10" and code 7 give "[10][7]" plus the already-owned string, or plus the
        // parsed text when that resource is empty.
        formattedMsg = "[" + level1 + "][" + realCode + "]" + (!TextUtils.isEmpty(message) ? message : groupMessage);

        params.put("msg", formattedMsg);
    }
}
