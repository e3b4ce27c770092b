/*
 * Turns purchase outcomes into flat string maps for a purchase presenter's callbacks, and gives
 * subclasses a shared cancellation flag and empty lifecycle hooks. Errors go through notifyError,
 * which builds the map with buildErrorParams and passes it to a ResultCallback3 with the caller's
 * error code. Successes go through notifySuccess, which builds the map with buildSuccessParams and
 * passes it to a StatusCallback with status 1. Subclasses supply startPurchase and override only
 * the lifecycle events they need. processSoap returns its input unchanged unless a subclass
 * overrides it.
 */
package com.valtelin.sdk.purchase.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valtelin.sdk.activity.ActivityLifecycleListener;
import com.valtelin.sdk.callback.ResultCallback3;
import com.valtelin.sdk.callback.StatusCallback;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs;
import com.valtelin.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BasePurchasePresenter implements ActivityLifecycleListener {
    public static final String BASE_TAG = "BasePurchasePresenter";

    protected final PurchasePrefs sdkHelper = new PurchasePrefs();
    /**
     * Not final, so isCancelled and setCancelled check for null: a cleared flag reads as false and
     * ignores writes. AtomicBoolean lets a cancel made on one thread be seen on another.
     */
    protected AtomicBoolean cancelled = new AtomicBoolean(false);

    public abstract void startPurchase(Activity activity, Bundle params, SDKCallback purchaseCallback);

    /**
     * 支付失败结果回调处理方法
     */
    public static void notifyError(PurchaseInfo purchaseInfo, int errorCode, String msg,
            Map<String, Object> ext, ResultCallback3 purchaseCallback) {
        // With a null callback nothing is built or logged.
        if (purchaseCallback != null) {
            Map<String, String> params = buildErrorParams(purchaseInfo, msg, ext);
            purchaseCallback.onResult(errorCode, params);
        }
    }

    /**
     * cancel purchase
     */
    public void cancelPurchase() {
        // Here this only raises the flag; PurchasePresenter also disconnects billing.
        setCancelled(true);
    }

    /**
     * 支付成功结果回调处理方法
     */
    public static void notifySuccess(PurchaseInfo purchaseInfo, String msg, Bundle result,
            StatusCallback purchaseCallback) {
        if (purchaseCallback != null) {
            Map<String, String> params = buildSuccessParams(purchaseInfo, msg, result);
            // Success always uses status 1, while the error path passes the caller's errorCode
            // through.
            purchaseCallback.onResult(1, params);
        }
    }

    /**
     * Every key except msg is always put, so receivers can read any key. Order ids, extra message
     * and step come from tags; product, order and popup ids come from purchaseInfo. Missing
     * sources leave empty strings, and channelSource defaults to "0".
     */
    public static Map<String, String> buildErrorParams(PurchaseInfo purchaseInfo, String msg, Map<String, Object> tags) {
        LogHelper.d(BASE_TAG, "getErrorCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + msg + " ext=" + tags);
        Map<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(msg)) {
            params.put("msg", msg);
        }
        String sdkOrderId = "";
        String coOrderId = "";
        String extra = "";
        String purchaseStep = "";
        // purchaseStep becomes "unknown" only when tags is non-empty but lacks PURCHASE_STEP. With
        // null or empty tags, as from onFailure or onCancel in PurchasePresenter, it stays empty.
        if (tags != null && tags.size() > 0) {
            sdkOrderId = tags.get("SDK_ORDER_ID") == null ? "" : tags.get("SDK_ORDER_ID").toString();
            coOrderId = tags.get("CO_ORDER_ID") == null ? "" : tags.get("CO_ORDER_ID").toString();
            extra = tags.get("EXT_MSG") == null ? "" : tags.get("EXT_MSG").toString();
            purchaseStep = tags.get("PURCHASE_STEP") == null ? "unknown" :
                    tags.get("PURCHASE_STEP").toString();
        }
        String productId = "";
        String cpProductId = "";
        String channelSource = "0";
        String sdkTransId = "";
        String cpOrderId = "";
        String activityId = "";
        String tcaActionId = "";
        String deepLinkId = "";
        // A null purchaseInfo keeps every default, while a null popup info blanks only the three
        // popup ids.
        if (purchaseInfo != null) {
            productId = purchaseInfo.getProductId();
            cpProductId = purchaseInfo.getCpProductId();
            cpOrderId = purchaseInfo.getCpOrderId();
            sdkTransId = purchaseInfo.getTransId();
            channelSource = purchaseInfo.getChannelSource();
            activityId = purchaseInfo.getPopupInfo() == null ? "" : purchaseInfo.getPopupInfo().getActivityId();
            tcaActionId = purchaseInfo.getPopupInfo() == null ? "" : purchaseInfo.getPopupInfo().getTcaActionId();
            deepLinkId = purchaseInfo.getPopupInfo() == null ? "" : purchaseInfo.getPopupInfo().getDeepLinkId();
        }
        params.put("sdkTransId", sdkTransId);
        params.put("sdkOrderId", sdkOrderId);
        params.put("coOrderId", coOrderId);
        params.put("cpOrderId", cpOrderId);
        params.put("productId", productId);
        params.put("cpProductId", cpProductId);
        params.put("ext", extra);
        params.put("purchaseStep", purchaseStep);
        params.put("channelSource", channelSource);
        params.put("activityId", activityId);
        params.put("tcaActionId", tcaActionId);
        params.put("deepLinkId", deepLinkId);
        return params;
    }

    /**
     * Builds the same map as buildErrorParams but without the ext and purchaseStep keys, and takes
     * the order ids from the result Bundle instead of a tag map.
     */
    public static Map<String, String> buildSuccessParams(PurchaseInfo purchaseInfo, String msg, Bundle result) {
        LogHelper.d(BASE_TAG, "getSuccCallbackParams purchaseInfo=" + purchaseInfo + " msg=" + msg + " ext=" + result);
        Map<String, String> params = new HashMap<>();
        if (StringUtils.isNotEmpty(msg)) {
            params.put("msg", msg);
        }
        String sdkOrderId = "";
        String coOrderId = "";
        if (result != null && result.size() > 0) {
            // The default argument gives an empty string for a missing key, so a result with only
            // SDK_ORDER_ID still yields an empty coOrderId.
            sdkOrderId = result.getString("SDK_ORDER_ID", "");
            coOrderId = result.getString("CO_ORDER_ID", "");
        }
        String sdkTransId = "";
        String productId = "";
        String cpProductId = "";
        String cpOrderId = "";
        String channelSource = "0";
        String activityId = "";
        String tcaActionId = "";
        String deepLinkId = "";
        if (purchaseInfo != null) {
            productId = purchaseInfo.getProductId();
            cpProductId = purchaseInfo.getCpProductId();
            cpOrderId = purchaseInfo.getCpOrderId();
            sdkTransId = purchaseInfo.getTransId();
            channelSource = purchaseInfo.getChannelSource();
            activityId = purchaseInfo.getPopupInfo() == null ? "" : purchaseInfo.getPopupInfo().getActivityId();
            tcaActionId = purchaseInfo.getPopupInfo() == null ? "" : purchaseInfo.getPopupInfo().getTcaActionId();
            deepLinkId = purchaseInfo.getPopupInfo() == null ? "" : purchaseInfo.getPopupInfo().getDeepLinkId();
        }
        params.put("sdkTransId", sdkTransId);
        params.put("sdkOrderId", sdkOrderId);
        params.put("coOrderId", coOrderId);
        params.put("cpOrderId", cpOrderId);
        params.put("productId", productId);
        params.put("cpProductId", cpProductId);
        params.put("channelSource", channelSource);
        params.put("activityId", activityId);
        params.put("tcaActionId", tcaActionId);
        params.put("deepLinkId", deepLinkId);
        return params;
    }

    /**
     * The lifecycle hooks are empty defaults; PurchasePresenter overrides onActivityResult and
     * onDestroy.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    public boolean isCancelled() {
        if (cancelled != null) {
            return cancelled.get();
        }
        return false;
    }

    public void setCancelled(boolean cancelled) {
        if (this.cancelled != null) {
            this.cancelled.set(cancelled);
        }
    }

    public String processSoap(String callbackData) {
        return callbackData;
    }
}
