/*
 * Localizes generic purchase callback errors carried in the "msg" parameter. handleErrorTip splits
 * the message into stage, code and text, then resolves the numeric code to a string resource name.
 * It first uses messageMap and, failing that, the generic purchase-error resource for codes 11000
 * to 11999. It then rewrites msg as "[stage][code]" plus the localized text. Messages that cannot
 * be split go to the dialog unchanged, while non-numeric or unresolvable codes leave msg as it
 * was.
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

public class GenericErrorHandler implements PurchaseProcessor {

    /**
     * Sentinel for a non-numeric code; a code that parses to -127 is treated the same and also
     * leaves msg untouched.
     */
    private static final int INVALID_CODE = -127;
    /**
     * key&value store keys in values.xml
     */
    public static SparseArray<String> messageMap = new SparseArray<>(16);

    static {
        // Codes 5, 6, 9 to 14, 99999 and most 1000-range codes share the generic purchase-error
        // text, while 1007 and 1009 use the disconnect text.
        messageMap.put(1, "r1_gp_user_canceled");
        messageMap.put(2, "r1_network_error");
        messageMap.put(3, "r1_gp_service_unavailable");
        messageMap.put(4, "r1_gp_item_unavailable");
        messageMap.put(5, "r1_gp_purchase_error");
        messageMap.put(6, "r1_gp_purchase_error");
        messageMap.put(9, "r1_gp_purchase_error");
        messageMap.put(7, "r1_gp_item_already_owned");
        messageMap.put(8, "r1_gp_item_not_owned");
        messageMap.put(10,"r1_gp_purchase_error");
        messageMap.put(11,"r1_gp_purchase_error");
        messageMap.put(12,"r1_gp_purchase_error");

        messageMap.put(13, "r1_gp_purchase_error");
        messageMap.put(14, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_99999, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_1001, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_1002, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_1003, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_1004, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_1005, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_1006, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_1007, "r1_gp_service_disconnect");
        messageMap.put(ErrorCode.CODE_1008, "r1_gp_purchase_error");
        messageMap.put(ErrorCode.CODE_1009, "r1_gp_service_disconnect");
    }

    private Context context;

    public GenericErrorHandler(Context context) {
        this.context = context.getApplicationContext();
    }


    @Override
    public void handleErrorTip(PurchaseErrorTipDialog.DialogParams2 dialogParams, int statusCode, Map<String, String> params) {
        String defaultMsg = params.get("msg");
        List<String> value = MessageParser.parseStageCodeMessage(defaultMsg);
        // When msg can't be split, the raw text goes to the dialog and params stay as they are.
        if (value == null) {
            dialogParams.message = defaultMsg;
            return;
        }
        String stageCode = value.get(0);
        String code = value.get(1);
        String message = value.get(2);
        int errorCode;
        try {
            errorCode = Integer.parseInt(code);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = INVALID_CODE;
        }
        String key = null;
        if (errorCode == INVALID_CODE) {
            return;
        }
        if (errorCode == 1) {
            key = "r1_gp_user_canceled";
        } else {
            key = messageMap.get(errorCode);
        }
        // Codes without a table entry fall back to the generic purchase-error resource when they
        // lie in 11000 to 11999; e.g. code 11005 with stage "2" ends as "[2][11005]" plus that
        // resource's text.
        if (StringUtils.isEmpty(key)) {
            if (isPurchaseErrorCode(errorCode)) {
                key = "r1_gp_purchase_error";
            }
        }
        // Any other unmapped code, such as 500, leaves msg unchanged.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        String targetMsg = ResourceUtils.getString(context, key);
        // When the resource is missing or empty, the message part parsed from msg is reused, so
        // only the prefix is rebuilt.
        if (TextUtils.isEmpty(targetMsg)) {
            targetMsg = message;
        }
        StringBuilder sb = new StringBuilder()
                .append("[").append(stageCode).append("][").append(errorCode).append("]")
                .append(targetMsg);
        params.put("msg", sb.toString());
    }

    /**
     * 是否为购买类错误码
     */
    private boolean isPurchaseErrorCode(int errorCode) {
        // The two ranges meet at 11006/11007, so together they accept exactly 11000 through 11999.
        return errorCode >= 11000 && errorCode <= 11006
                || errorCode >= 11007 && errorCode <= 11999;
    }

    /**
     * 回调错误码常量类
     */
    public static final class ErrorCode {
        /**
         * Only 1 to 14 of these low codes appear in messageMap; code 0 has no entry.
         */
        public static final int CODE_0 = 0;
        public static final int CODE_1 = 1;
        public static final int CODE_2 = 2;
        public static final int CODE_3 = 3;
        public static final int CODE_4 = 4;
        public static final int CODE_5 = 5;
        public static final int CODE_6 = 6;
        public static final int CODE_7 = 7;
        public static final int CODE_8 = 8;
        public static final int CODE_9 = 9;
        public static final int CODE_10 = 10;
        public static final int CODE_11 = 11;
        public static final int CODE_12 = 12;
        public static final int CODE_13 = 13;
        public static final int CODE_14 = 14;

        /**
         * Larger codes that messageMap maps explicitly.
         */
        public static final int CODE_99999 = 99999;
        public static final int CODE_1001 = 1001;
        public static final int CODE_1002 = 1002;
        public static final int CODE_1003 = 1003;
        public static final int CODE_1004 = 1004;
        public static final int CODE_1005 = 1005;
        public static final int CODE_1006 = 1006;
        public static final int CODE_1007 = 1007;
        public static final int CODE_1008 = 1008;
        public static final int CODE_1009 = 1009;

        /**
         * Has no messageMap entry and lies outside the purchase range, so handleErrorTip leaves
         * such a message unchanged.
         */
        public static final int CODE_NEG100 = -100;

        /**
         * Private constructor: the class only holds constants and cannot be instantiated from
         * outside.
         */
        private ErrorCode() {

        }
    }
}
