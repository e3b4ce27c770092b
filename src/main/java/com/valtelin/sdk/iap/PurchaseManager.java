package com.valtelin.sdk.iap;

import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

/**
 * 内购管理器接口
 */
public interface PurchaseManager {

    /**
     * 验证购买数据是否有效
     *
     * @param purchaseInfo 购买信息
     * @return true 验证通过，false 验证失败
     */
    boolean verifyPurchase(PurchaseInfo purchaseInfo);

    /**
     * 上报订单信息
     *
     * @param context 策略上下文
     * @param errorMessage 错误信息
     */
    void reportOrder(IAPActivityStrategyContext context, String errorMessage);

    /**
     * 上报订单错误
     *
     * @param context 策略上下文
     * @param errorMessage 错误信息
     */
    void reportOrderError(IAPActivityStrategyContext context, String errorMessage);

    /**
     * 解析JSON中的purchaseInfo对象
     *
     * @param json 包含purchaseInfo的JSON对象
     * @return PurchaseInfo对象
     */
    PurchaseInfo parsePurchaseInfo(JSONObject json);

    /**
     * 获取订单状态
     *
     * @param status 状态
     * @return 订单状态
     */
    NormalIapActivityStrategy.PurchaseValidationResult getPurchaseState(String status);
}
