/*
 * Reports purchase failures for three stores to two sinks. Each public analyze method maps the
 * platform to an event key: "googlePlay", "oneStore" or "dmm". For any other platform it reports
 * nothing. The event helpers turn purchase data or order info into a string map, adding account
 * and game config values. sendReportMap stamps that map with a message, saves it through
 * FirebaseDatabaseHelper and sends a JSON summary to FailureEventReporter. A PurchaseDao holds the
 * first-purchase flag that flushPendingReports clears.
 */
package com.valtelin.sdk.core.purchase.dao;

import android.content.Context;
import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.model.UserInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.purchase.utils.PurchaseAnalyzeHandler;
import com.valtelin.sdk.data.FailureEventReporter;
import com.valtelin.sdk.data.FirebaseDatabaseHelper;
import com.valtelin.sdk.data.PurchaseDao;
import com.valtelin.sdk.json.ActivityUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PurchaseAnalyzeHandlerImpl implements PurchaseAnalyzeHandler {
    private static final String TAG = "PurchaseAnalyzeHandlerImpl";
    /**
     * These hold the same literals that the analyze methods pass as eventKey.
     */
    public static final String GOOGLE_PLAY_KEY = "googlePlay";
    public static final String ONE_STORE_KEY = "oneStore";
    public static final String DMM_KEY = "dmm";
    private PurchaseDao analyzeManager = null;

    public PurchaseAnalyzeHandlerImpl() {
        this.analyzeManager = new PurchaseDao();
    }

    /**
     * When storePurchaseData is null, only the account and game fields are reported. The "orderId"
     * entry carries the developer payload.
     */
    private void sendPurchaseDataEvent(Context context, int flag, String msg, String eventKey, StorePurchaseData storePurchaseData) {
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        // The "PRODUCTID" config value is sent as gameId; the purchased item goes under
        // "productId".
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        Bundle bundle = new Bundle();
        if (storePurchaseData != null) {
            bundle.putString("productId", storePurchaseData.getProductId());
            bundle.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
            bundle.putString("dataSignature", storePurchaseData.getSignature());
            bundle.putString("orderId", storePurchaseData.getDeveloperPayload());
        }
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("userId", userId);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        // The map built from the bundle is the one sendReportMap changes, saves and reads back for
        // the JSON summary.
        sendReportMap(context, flag, msg, eventKey, RequestEntity.obtain(bundle));
    }

    private void sendReportMap(Context context, int flag, String msg, String eventKey, Map<String, String> reportMap) {
        LogHelper.i(TAG, "report eventKey=" + eventKey + " flag=" + flag + " msg=" + msg);
        // With a null map nothing is saved or reported; only a warning is logged.
        if (reportMap == null) {
            LogHelper.w(TAG, "report eventKey=" + eventKey + " flag=" + flag + " reportMap is null！");
            return;
        }
        String userId = UserInformation.getInstance().getUserId();
        // Example: flag 3, userId "u1" and timestamp T give the key "3-u1-T". Two reports that
        // share flag, user and timestamp write to the same key.
        String recordKey = flag + "-" + userId + "-" + ActivityUtils.getTimestamp();
        // Example: flag 3 and msg "timeout" give "3 fail msg=timeout". This overwrites any "msg"
        // already in the map, and the map is changed in place, including maps passed to
        // analyzePurchaseMap.
        String failMessage = flag + " fail msg=" + msg;
        reportMap.put("msg", failMessage);
        // The map is saved before the JSON is built, so a JSON error does not stop the database
        // write.
        FirebaseDatabaseHelper.getInstance().saveMap(context, recordKey, reportMap);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msg", failMessage);
            jsonObject.put("errorCode", flag);
            jsonObject.put("userId", userId);
            // Keys missing from the map yield null, and org.json drops a key put with a null
            // value. Neither event builder adds "packageName", so only maps given to
            // analyzePurchaseMap can supply it.
            jsonObject.put("gameId", reportMap.get("gameId"));
            jsonObject.put("gameCode", reportMap.get("gameCode"));
            jsonObject.put("packageName", reportMap.get("packageName"));
            jsonObject.put("loginAccount", reportMap.get("loginAccount"));
            if (reportMap.containsKey("purchaseData")) {
                jsonObject.put("purchaseData", reportMap.get("purchaseData"));
            }
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still sent below.
            e.printStackTrace();
        }
        FailureEventReporter.reportPurchaseFailure(context, eventKey, jsonObject.toString());
    }

    /**
     * No userId goes into this bundle, but sendReportMap reads userId itself for the record key
     * and the JSON.
     */
    private void sendPurchaseInfoEvent(Context context, int flag, String msg, String eventKey, PurchaseInfo purchaseInfo) {
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");
        Bundle bundle = new Bundle();
        if (purchaseInfo != null) {
            bundle.putString("productId", purchaseInfo.getProductId());
            bundle.putString("serverId", purchaseInfo.getServerId());
            bundle.putString("roleId", purchaseInfo.getRoleId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            bundle.putString("cpSign", purchaseInfo.getCpSign());
            bundle.putString("remark", purchaseInfo.getRemark());
            bundle.putString("serverId", purchaseInfo.getServerId());
        }
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("gameId", gameId);
        bundle.putString("gameCode", gameCode);
        sendReportMap(context, flag, msg, eventKey, RequestEntity.obtain(bundle));
    }

    /**
     * Clears the stored first-purchase flag when it is set; otherwise nothing changes.
     */
    public void flushPendingReports(Context context) {
        PurchaseDao purchaseDao = this.analyzeManager;
        boolean isFirstPurchase = purchaseDao != null ? purchaseDao.isFirstPurchase(context) : false;
        if (isFirstPurchase) {
            PurchaseDao purchaseDao2 = this.analyzeManager;
            if (purchaseDao2 != null) {
                purchaseDao2.setFirstPurchase(context, false);
            }
        }
    }

    @Override
    public String getName() {
        return "PurchaseAnalyzeHandler";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void analyzePurchaseMap(Context context, int flag, int code, String msg, PlatformInfo.Platform platform, Map<String, String> params) {
        // Only the three listed platforms are reported; any other value, including null, is
        // silently ignored.
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            sendReportMap(context, flag, msg, "googlePlay", params);
        } else if (platform == PlatformInfo.Platform.ONESTORE) {
            sendReportMap(context, flag, msg, "oneStore", params);
        } else if (platform == PlatformInfo.Platform.DMM) {
            sendReportMap(context, flag, msg, "dmm", params);
        }
    }

    @Override
    public void analyzeStorePurchaseData(Context context, int flag, int code, String msg, PlatformInfo.Platform platform, StorePurchaseData storePurchaseData) {
        // This uses the same platform-to-key mapping as analyzePurchaseMap, but builds the map
        // from the store purchase data.
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            sendPurchaseDataEvent(context, flag, msg, "googlePlay", storePurchaseData);
        } else if (platform == PlatformInfo.Platform.ONESTORE) {
            sendPurchaseDataEvent(context, flag, msg, "oneStore", storePurchaseData);
        } else if (platform == PlatformInfo.Platform.DMM) {
            sendPurchaseDataEvent(context, flag, msg, "dmm", storePurchaseData);
        }
    }

    @Override
    public void analyzePurchaseInfo(Context context, int flag, int code, String msg, PlatformInfo.Platform platform, PurchaseInfo purchaseInfo) {
        // This uses the same mapping again, building the map from order details such as server,
        // role and CP order fields.
        if (platform == PlatformInfo.Platform.GOOGLEPLAY) {
            sendPurchaseInfoEvent(context, flag, msg, "googlePlay", purchaseInfo);
        } else if (platform == PlatformInfo.Platform.ONESTORE) {
            sendPurchaseInfoEvent(context, flag, msg, "oneStore", purchaseInfo);
        } else if (platform == PlatformInfo.Platform.DMM) {
            sendPurchaseInfoEvent(context, flag, msg, "dmm", purchaseInfo);
        }
    }
}
