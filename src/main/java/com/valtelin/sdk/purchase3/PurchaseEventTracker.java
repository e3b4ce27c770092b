/*
 * Reports purchase analytics to the RiverDataMonitor singleton through static helpers that share
 * no state. Each helper either forwards one parsed value or fills a parameter map from
 * TrackEventUtil.getSuitableMap() with purchase fields and string-formatted codes, then makes one
 * monitor call.
 */
package com.valtelin.sdk.purchase3;

import android.text.TextUtils;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.monitor.utils.TrackEventUtil;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

import org.json.JSONObject;

/**
 * purchase event handler
 */
public class PurchaseEventTracker {
    private static final String TAG = "PurchaseEventHandler";

    /**
     * 美元金额打点
     *
     * @param data
     */
    public static void trackDollars(JSONObject data) {
        // Null data is ignored. optString returns an empty string when "money" is missing, and the
        // isEmpty check then skips it.
        if (null != data) {
            String dollars = data.optString("money");
            LogHelper.i(TAG, "purchase dollars=" +dollars);
            if (!TextUtils.isEmpty(dollars)) {
                try {
                    // "4.99" is tracked as 4.99f. A non-numeric value such as "abc" throws
                    // NumberFormatException, which is caught and printed, so nothing is tracked
                    // and the caller sees no error.
                    RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(dollars));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * track purchase failure event
     *
     * @param purchaseInfo purchase info
     * @param errorCode    error code
     * @param errorMsg     error message
     */
    public static void trackFailure(PurchaseInfo purchaseInfo, int errorCode, String errorMsg) {
        // Code and message are folded into one string, e.g. 5 and "timeout" give "[5]timeout", and
        // a null message gives "[5]null". The monitor always receives code 20001 and the
        // THIRD_PARTY platform.
        String msg = "[" + errorCode + "]" + errorMsg;
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY,
                20001, msg);
    }

    /**
     * track purchase status
     *
     *
     * @param purchaseInfo purchaseInfo
     * @param platform platform
     * @param isStoreOpen storeOpen
     * @param purchaseStatus purchase status
     * @param statusCode status code
     * @param errorCode error code
     * @param otherCode other code
     * @param msg purchase message
     */
    public static void trackPurchaseStatus2(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int isStoreOpen, String purchaseStatus, int statusCode, int errorCode, int otherCode, String msg, int linkMode) {
        Map<String,Object> paramMap = TrackEventUtil.getSuitableMap();
        TrackEventUtil.addPurchaseParams(purchaseInfo, paramMap);
        // platform must be non-null because name() is called on it. The codes below are stored as
        // strings, e.g. statusCode 3 becomes "3".
        paramMap.put("type", platform.name());
        paramMap.put("statusCode", statusCode + "");
        paramMap.put("errorCode", errorCode + "");
        paramMap.put("otherCode", otherCode + "");
        // A null message becomes empty. Anything over 200 characters is cut, so a 250-character
        // message is sent as its first 200.
        msg = msg != null ? msg : "" ;
        msg = msg.length() > 200 ? msg.substring(0, 200) : msg;
        paramMap.put("msg", msg);
        paramMap.put("isStoreOpen", isStoreOpen + "");
        paramMap.put("linkOutMode" , linkMode + "");
        String switchPayType = purchaseInfo == null ? null : purchaseInfo.getSwitchPayType();
        if (switchPayType != null && !switchPayType.isEmpty()) {
            paramMap.put("switchPayType", switchPayType);
        }
        RiverDataMonitor.getInstance().trackPurchaseStatus(purchaseStatus, paramMap);
    }

    public static void trackPurchaseSelect(PurchaseInfo purchaseInfo, String action, int linkMode){
        trackPurchaseSelectWithExt(purchaseInfo, action,linkMode, null);
    }
    /**
     * ext is copied first, so the "action" and "linkOutMode" written next replace same-named keys
     * from ext. A null ext adds nothing.
     */
    public static void trackPurchaseSelectWithExt(PurchaseInfo purchaseInfo, String action, int linkMode, Map<String,Object> ext){
        Map<String,Object> paramMap = TrackEventUtil.getSuitableMap();
        if (ext != null){
            paramMap.putAll(ext);
        }
        paramMap.put("action" , action);
        paramMap.put("linkOutMode" , linkMode + "");
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo, "purchase_select", paramMap);
    }
}
