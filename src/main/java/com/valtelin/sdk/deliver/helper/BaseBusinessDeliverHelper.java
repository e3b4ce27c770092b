/*
 * Builds order records for store purchases and reports purchase outcomes to RiverDataMonitor.
 * createOrderInfo writes the reward, platform and product id into the caller's PurchaseInfo, then
 * asks PurchaseUtils to build an order keyed by the subclass's getProductKey. The two tracking
 * methods turn nullable purchase and order data into an extra map, with missing ids as empty
 * strings, before handing it to the monitor. Subclasses supply getProductKey, getReward and
 * isDeliverable, while canDeliver defaults to true.
 */
package com.valtelin.sdk.deliver.helper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.monitor.RiverDataMonitor;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.core.purchase.dao2.PurchasePrefs;
import com.valtelin.sdk.purchase3.PurchaseUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseBusinessDeliverHelper implements DeliverHelperApi {
    /**
     * Per-instance preferences store that subclasses reach only through getDataCache.
     */
    private final PurchasePrefs dataCache = new PurchasePrefs();

    /**
     * Mutates userPurchaseInfo in place, so a caller that reuses one PurchaseInfo across several
     * purchases is left holding the values of the last one.
     */
    @NonNull
    @Override
    public PurchaseOrderInfo createOrderInfo(@NonNull PurchaseInfo userPurchaseInfo, @NonNull StorePurchaseData localPurchase) {
        userPurchaseInfo.setReward(getReward());
        userPurchaseInfo.setPlatform(localPurchase.getPlatform());
        userPurchaseInfo.setProductId(localPurchase.getProductId());

        // The details carry only platform and product id; nothing else about the store product is
        // filled in here.
        PurchaseProductDetails productDetails = new PurchaseProductDetails(localPurchase.getPlatform());
        productDetails.setProductId(localPurchase.getProductId());
        return PurchaseUtils.createOrderInfo(getProductKey(localPurchase), userPurchaseInfo, productDetails);
    }

    @NonNull
    protected final PurchasePrefs getDataCache() {
        return this.dataCache;
    }

    /**
     * Passes eventName as the event itself; orderInfo may be null and goes unchanged into
     * PurchaseUtils.toPurchaseInfo.
     */
    public final void trackPurchaseSuccess(@NonNull String eventName, @Nullable StorePurchaseData purchaseData, @Nullable PurchaseOrderInfo orderInfo) {
        LogHelper.d("BaseOOAPBusinessDeliverHelper", "trackPurchaseSuccess eventName=" + eventName + " purchaseData=" + purchaseData + " orderInfo=" + orderInfo);
        Map<String, Object> extra = new HashMap<>();
        // A null order or null id becomes "", so none of the three id keys ever maps to null.
        extra.put("sdkOrderId", orderInfo != null && orderInfo.getOrderId() != null ? orderInfo.getOrderId() : "");
        extra.put("coOrderId", purchaseData != null && purchaseData.getOrderId() != null ? purchaseData.getOrderId() : "");
        extra.put("coPurchaseToken", purchaseData != null && purchaseData.getPurchaseToken() != null ? purchaseData.getPurchaseToken() : "");
        RiverDataMonitor.getInstance().trackPurchaseEvent(eventName, PurchaseUtils.toPurchaseInfo(orderInfo), extra);
    }

    /**
     * Unlike the success path, eventName is stored inside extra, and both codes are stored as
     * strings, e.g. errorCode 20050 becomes "20050"; a null errorMsg is stored as null under
     * "msg".
     */
    public final void trackPurchaseFailed(@NonNull String eventName, int statusCode, int errorCode, @Nullable String errorMsg, @Nullable StorePurchaseData purchaseData, @Nullable PurchaseOrderInfo orderInfo) {
        LogHelper.d("BaseOOAPBusinessDeliverHelper", "trackPurchaseFailed eventName=" + eventName + " statusCode=" + statusCode + " errorCode=" + errorCode + " errorMsg=" + errorMsg + " purchaseData=" + purchaseData + " orderInfo=" + orderInfo);
        Map<String, Object> extra = new HashMap<>();
        extra.put("eventName", eventName);
        extra.put("statusCode", String.valueOf(statusCode));
        extra.put("errorCode", String.valueOf(errorCode));
        extra.put("msg", errorMsg);
        extra.put("sdkOrderId", orderInfo != null && orderInfo.getOrderId() != null ? orderInfo.getOrderId() : "");
        extra.put("coOrderId", purchaseData != null && purchaseData.getOrderId() != null ? purchaseData.getOrderId() : "");
        extra.put("coPurchaseToken", purchaseData != null && purchaseData.getPurchaseToken() != null ? purchaseData.getPurchaseToken() : "");
        // Falls back to GOOGLEPLAY when the purchase data or its platform is missing.
        RiverDataMonitor.getInstance().trackPurchaseFailed(PurchaseUtils.toPurchaseInfo(orderInfo), purchaseData != null && purchaseData.getPlatform() != null ? purchaseData.getPlatform() : PlatformInfo.Platform.GOOGLEPLAY, extra);
    }

    /**
     * The key returned here is the first argument PurchaseUtils.createOrderInfo receives for each
     * order.
     */
    @NonNull
    public abstract String getProductKey(@NonNull StorePurchaseData purchaseData);

    /**
     * Default that allows every purchase; BaseDeliverHelper.filterPurchases consults
     * isDeliverable, not this method.
     */
    @Override
    public boolean canDeliver(@NonNull Context context, StorePurchaseData storePurchaseData) {
        return true;
    }
}
