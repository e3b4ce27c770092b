package com.valtelin.sdk.iap;

import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

/**
 * 支付Handler
 */

public interface PurchaseHandler2 {
    /**
     * 解析支付信息
     */
    PurchaseInfo parsePurchaseInfo(JSONObject purchaseJsonObject, IAPActivityStrategyContext context);

    /**
     * 产品查询
     */
    NormalIapActivityStrategy.PurchaseValidationResult queryProduct(String productId, IAPActivityStrategyContext context);

    /**
     * 校验支付信息
     *
     * @return 是否校验成功
     */
    boolean verifyPurchase(PurchaseInfo purchaseInfo);

    /**
     * 支付成功
     *
     * @param purchaseString 支付信息json字符串
     */
    void onPurchaseSucceeded(IAPActivityStrategyContext context, String purchaseString);

    /**
     * 支付失败
     *
     * @param purchaseString 支付信息json字符串
     */
    void onPurchaseFailed(IAPActivityStrategyContext context, String purchaseString);
}
