/*
 * Contract like PurchaseGateway, but each purchase call and toExtraMap also take a Bundle of
 * extras. It adds createPurchase, which builds an OrderInfo from an order id, purchase info and
 * product details, and getPlatformValue for keyed lookups per platform. PurchaseAction holds one
 * of these as its server action.
 */
package com.valtelin.sdk.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.billing.DeliverInfo;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchaselistener.PurchaseListener;

import java.util.Map;

public interface PurchaseServer {
    /**
     * 平台对象转平台编码
     */
    String getPlatformCode(PlatformInfo.Platform platform);

    /**
     * Looks up a value by key for the given platform, next to the plain code from getPlatformCode.
     */
    String getPlatformValue(PlatformInfo.Platform platform, String key);

    /**
     * 回调存入服务器数据
     */
    Map<String, String> toRequestMap(OrderInfo purchaseAction,
                                     StorePurchaseData purchaseData);

    /**
     * Turns the caller's Bundle of extras, together with the purchase and store data, into string
     * pairs.
     */
    Map<String, String> toExtraMap(PurchaseInfo purchaseInfo,
                                   StorePurchaseData purchaseData,
                                   Bundle extras);

    /**
     * 创建充值
     */
    OrderInfo createPurchase(String orderId,
                             PurchaseInfo purchase,
                             PurchaseProductDetails productDetails);

    /**
     * 拉起充值
     */
    void purchaseStoreItem(Activity activity,
                           PurchaseInfo info,
                           StorePurchaseData storeData,
                           Bundle extras,
                           PurchaseListener<DeliverInfo> listener);

    /**
     * Same launch as purchaseStoreItem but from product details, reporting an OrderInfo instead of
     * DeliverInfo.
     */
    void purchaseProduct(Activity activity,
                         PurchaseInfo purchaseInfo,
                         PurchaseProductDetails productDetails, Bundle extras,
                         PurchaseListener<OrderInfo> listener);
}
