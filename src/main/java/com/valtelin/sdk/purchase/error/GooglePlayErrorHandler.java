/*
 * Localizes Google Play billing errors carried in the "msg" parameter. handleErrorTip splits the
 * message into stage, code and text, then checks in order. A non-numeric code stops silently. Code
 * 6 whose text mentions missing data switches the dialog to a store-permission prompt. Codes 10050
 * to 10299 get the generic purchase-error text, and the remaining codes are looked up in
 * messageMap. Each rewritten message has the form "[stage][code]" plus the localized text.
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

public class GooglePlayErrorHandler implements PurchaseProcessor {

    /**
     * Package name of the Google Play Store app.
     */
    public static final String PACKAGE_GOOGLE_PLAY = "com.android.vending";
    public static SparseArray<String> messageMap = new SparseArray<>(16);

    static {
        // Static table also read by the subclass before its own; codes not listed here, such as 9,
        // leave msg unchanged.
        messageMap.put(-3, "r1_gp_service_disconnect");
        messageMap.put(-2, "r1_gp_feature_not_supported");
        messageMap.put(-1, "r1_gp_service_disconnect");
        messageMap.put(1, "r1_gp_user_canceled");
        messageMap.put(2, "r1_gp_service_disconnect");
        messageMap.put(3, "r1_gp_service_unavailable");
        messageMap.put(4, "r1_gp_item_unavailable");
        messageMap.put(12, "r1_gp_service_disconnect");

        messageMap.put(5, "r1_gp_purchase_error");
        messageMap.put(6, "r1_gp_purchase_error");
        messageMap.put(7, "r1_gp_item_already_owned");
        messageMap.put(8, "r1_gp_item_not_owned");
    }

    private Context context;

    public GooglePlayErrorHandler(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void handleErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode,
                               Map<String, String> params) {
        String defaultMsg = params.get("msg");
        List<String> values = MessageParser.parseStageCodeMessage(defaultMsg);
        if (values == null) {
            dialogParams.message = defaultMsg;
            return;
        }
        String stageCode = values.get(0);
        String code = values.get(1);
        String message = values.get(2);
        int errorCode;
        try {
            errorCode = Integer.parseInt(code);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = -127;
        }
        // -127 doubles as the parse-failure fallback, so a literal code -127 is also ignored.
        if (errorCode == -127) {
            return;
        }

        // 消息含 data is null 时提示商店权限不足
        if (errorCode == 6 && message != null && message.contains("data is null")) {
            StringBuilder msg2
                    = new StringBuilder().append("[").append(stageCode).append("][").append(errorCode).append("]")
                    .append(ResourceUtils.getString(context, "r1_gp_store_lack_of_perm"));
            params.put("msg", msg2.toString());
            // Unlike the other branches, this one also changes the dialog type and button label.
            // It must run before the table lookup, where code 6 would get the generic
            // purchase-error text.
            dialogParams.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
            dialogParams.buttonText = ResourceUtils.getString(context, "r1_goto_activate");
            return;
        }

        // Codes in this range get the generic text with no fallback to the parsed message; e.g.
        // code 10100 at stage "3" becomes "[3][10100]" plus that text.
        if (isNetworkErrorCode(errorCode)) {
            StringBuilder msg = new StringBuilder()
                    .append("[")
                    .append(stageCode)
                    .append("][")
                    .append(errorCode)
                    .append("]")
                    .append(ResourceUtils.getString(context, "r1_gp_purchase_error"));
            params.put("msg", msg.toString());
            return;
        }

        String key = messageMap.get(errorCode);
        if (!StringUtils.isEmpty(key)) {
            StringBuilder msg = new StringBuilder().append("[").append(stageCode).append("][").append(errorCode).append("]");
            String targetMsg = ResourceUtils.getString(context, key);
            // A missing resource string falls back to the parsed message text; an unmapped code
            // leaves msg as it was.
            if (TextUtils.isEmpty(targetMsg)) {
                msg.append(message);
            } else {
                msg.append(targetMsg);
            }
            params.put("msg", msg.toString());
        }
    }

    private static boolean isNetworkErrorCode(int errorCode) {
        return errorCode >= 10050 && errorCode <= 10299;
    }
}
