/*
 * Rewrites a purchase error's "msg" parameter for display by matching the separate "errorMsg" text
 * against known substrings. handleErrorTip splits "msg" into stage, code and message. An
 * unsplittable message goes straight into the dialog. A split one becomes "[stage]errorMsg" when
 * no substring matches, or "[stage][code]" plus a localized resource string when one does.
 */
package com.valtelin.sdk.purchase.error;

import android.content.Context;
import android.util.ArrayMap;

import com.valtelin.sdk.common.utils.ResourceUtils;
import com.valtelin.sdk.core.purchase.view.PurchaseErrorTipDialog;
import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.parser.MessageParser;

import java.util.List;
import java.util.Map;

public class DmmErrorHandler implements PurchaseProcessor {
    /**
     * Maps substrings looked for inside errorMsg to string resource names; several substrings
     * share the generic purchase-error resource.
     */
    public static ArrayMap<String, String> messageKeyMap = new ArrayMap<>(8);

    static {
        messageKeyMap.put("User canceled.", "r1_gp_user_canceled");
        messageKeyMap.put("Error during query product", "r1_gp_item_not_owned");
        messageKeyMap.put("iabHelper is null,unknown error", "r1_gp_purchase_error");
        messageKeyMap.put("Error during purchase", "r1_gp_purchase_error");
        messageKeyMap.put("Error during query consume", "r1_gp_purchase_error");
    }

    private static final String TAG = "DmmMsgProcesser";
    private Context context;

    public DmmErrorHandler(Context context) {
        this.context = context.getApplicationContext();
    }


    @Override
    public void handleErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params) {
        String defaultMsg = params.get("msg");
        String errorMsg = params.get("errorMsg");
        String errorCodeStr = params.get("errorCode");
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
            errorCode = 127;
        }
        // 127 is both the fallback for a non-numeric code and a possible literal code; either way
        // msg stays as it was.
        if (errorCode == 127) {
            return;
        }
        String key = "";
        // Every key is tested, so when errorMsg contains more than one substring, the last match
        // in the map's iteration order wins.
        for (String keyItem : messageKeyMap.keySet()) {
            if (errorMsg != null && errorMsg.contains(keyItem)) {
                key = messageKeyMap.get(keyItem);
            }
        }
        if (StringUtils.isEmpty(key)) {
            params.put("msg", new StringBuilder().append("[").append(stageCode).append("]").append(errorMsg).toString());
        } else {
            String targetMsg = ResourceUtils.getString(context, key);
            // An empty or missing resource string leaves msg unchanged rather than writing a bare
            // prefix.
            if (!StringUtils.isNotEmpty(targetMsg)) {
                return;
            }
            StringBuilder sb
                    = new StringBuilder()
                    .append("[")
                    .append(stageCode)
                    .append("]")
                    .append("[")
                    .append(errorCode)
                    .append("]")
                    .append(targetMsg);
            params.put("msg", sb.toString());
        }
    }
}
