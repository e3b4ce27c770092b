/*
 * Google Play purchase flow that makes sure each order carries a transaction id. Construction
 * swaps in GooglePurchaseProcessor. startPurchase fills an empty transId before the base purchase
 * runs. The processor then copies it onto Google Play orders, and toPurchaseInfo copies it back
 * when an order becomes purchase info. toRequestMap packs local currency, price in micros, order
 * id and sdkOrderId into a Bundle for the delivery parameters.
 */
package com.valtelin.sdk.purchase4;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtelin.sdk.aptoide.GlobalPurchaseBusinessImpl;
import com.valtelin.sdk.core.callback.SDKCallback;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchase2.PurchaseUtils;
import com.valtelin.sdk.util.CommonUtils;

import java.util.Map;

/**
 * Google Play 购买流程。
 * 构造时将购买处理器替换为 {@link GooglePurchaseProcessor}，并在发起购买前补齐 transId。
 */
public final class GooglePurchaseFlow extends GlobalPurchaseBusinessImpl {

    {
        // The instance initializer runs after the superclass constructor, so it overrides the
        // purchaseProcessor left by it and uses the purchaseDao held at that point.
        purchaseProcessor = new GooglePurchaseProcessor(purchaseDao);
    }

    @Override
    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = super.toPurchaseInfo(orderInfo);
        if (orderInfo != null && purchaseInfo != null) {
            // Copies transId from the order so that GPAsyncPurchaseRequest can read sdkOrderId
            // from the purchase info.
            purchaseInfo.setTransId(orderInfo.getTransId());
        }
        return purchaseInfo;
    }

    @Override
    public void startPurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback sdkCallback) {
        ensureTransId(purchaseInfo);
        super.startPurchase(activity, purchaseInfo, sdkCallback);
    }

    private void ensureTransId(PurchaseInfo purchaseInfo) {
        // An id that is already present is kept; only a null or empty id is generated.
        if (purchaseInfo == null || !TextUtils.isEmpty(purchaseInfo.getTransId())) return;

        String productId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String timestamp = CommonUtils.currentTimestamp();

        // The id combines the configured PRODUCTID, user, role, server, CP order id, product id
        // and the current timestamp.
        String transId = PurchaseUtils.buildAsyncTransId(
                productId,
                purchaseInfo.getUserId(),
                purchaseInfo.getRoleId(),
                purchaseInfo.getServerId(),
                purchaseInfo.getCpOrderId(),
                purchaseInfo.getProductId(),
                timestamp);
        purchaseInfo.setTransId(transId);
    }

    /**
     * 构建发货请求参数：将本地币种、金额、订单号与 sdkOrderId 放入扩展 Bundle，
     * 再交给 {@link #toExtraMap}。
     */
    @Override
    public Map<String, String> toRequestMap(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        // Each value falls back to an empty string when the order, its product details or the
        // field itself is null.
        Bundle ext = new Bundle(4);
        PurchaseProductDetails productDetails = orderInfo != null ? orderInfo.getProductDetails() : null;
        String currencyCode = productDetails != null ? productDetails.getCurrencyCode() : null;
        if (currencyCode == null) currencyCode = "";
        ext.putString("localCurrency", currencyCode);

        PurchaseProductDetails productDetailsSecond = orderInfo != null ? orderInfo.getProductDetails() : null;
        String priceMicros = productDetailsSecond != null ? productDetailsSecond.getPriceMicros() : null;
        if (priceMicros == null) priceMicros = "";
        ext.putString("localMoney", priceMicros);

        String orderId = orderInfo != null ? orderInfo.getOrderId() : null;
        if (orderId == null) orderId = "";
        ext.putString("orderId", orderId);

        String sdkOrderId = orderInfo != null ? orderInfo.getTransId() : null;
        if (sdkOrderId == null) sdkOrderId = "";
        ext.putString("sdkOrderId", sdkOrderId);

        // The transId reaches the request twice: as sdkOrderId in ext and inside the converted
        // purchase info.
        return toExtraMap(toPurchaseInfo(orderInfo), storePurchaseData, ext);
    }
}
