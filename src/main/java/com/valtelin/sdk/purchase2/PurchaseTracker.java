/*
 * Static helpers that pass purchase outcomes to RiverDataMonitor. One records an amount parsed
 * from a JSON money field, and the other records a failure as a third-party platform failure with
 * a bracketed code in its message.
 */
package com.valtelin.sdk.purchase2;

import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

public class PurchaseTracker {

    private static final String TAG = "PurchaseEventHandler";

    public static void trackDollars(JSONObject data) {
        if (data == null) return;

        // optString yields an empty string when money is missing, so that case is skipped. "4.99"
        // is tracked as 4.99f, while a non-numeric value such as "abc" is caught and only printed.
        String moneyStr = data.optString("money");
        LogHelper.i(TAG, "purchase dollars=" + moneyStr);
        if (!TextUtils.isEmpty(moneyStr)) {
            try {
                RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(moneyStr));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    public static void trackFailure(PurchaseInfo purchaseInfo, int code, String msg) {
        // For code 5 and msg "timeout", errorMsg is "[5]timeout". The caller's code appears only
        // in this text, while 20001 and THIRD_PARTY are passed on every call.
        String errorMsg = "[" + code + "]" + msg;
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY,
                20001, errorMsg);
    }
}
