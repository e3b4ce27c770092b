/*
 * Static wrappers around ResupplyDao that store, update, look up and delete order records and
 * store purchase data. Each method first checks that the dao is present and that the required
 * strings are non-empty via TextUtils.isEmpty, which treats null and "" alike. When a check fails,
 * the method returns silently, or returns null for lookups. Callers therefore cannot tell a
 * skipped write from a completed one.
 */
package com.valtelin.sdk.purchase.resupply;

import android.text.TextUtils;

import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.resupply4.ResupplyDao;

/**
 * 托底刷新辅助方法
 */
public class PurchaseResupplyHelper {
    
    /**
     * 保存订单信息
     */
    public static void saveOrder(ResupplyDao dao, OrderInfo orderInfo) {
        // Object arguments are checked only for null; their contents go to the dao as given.
        if (dao == null || orderInfo == null) return;
        dao.insertOrderInfo(orderInfo);
    }
    
    /**
     * 更新订单信息
     */
    public static void updateOrder(ResupplyDao dao, OrderInfo orderInfo) {
        if (dao == null || orderInfo == null) return;
        dao.updateOrderInfo(orderInfo);
    }
    
    /**
     * 更新订单角色信息
     */
    public static void deleteOrder(ResupplyDao dao, OrderInfo orderInfo) {
        if (dao == null || orderInfo == null) return;
        dao.updateOrderRoleInfo(orderInfo);
    }
    
    /**
     * 保存奖励类型
     */
    public static void saveReward(ResupplyDao dao, String saTransId, String rewardType) {
        // Both ids must be non-empty; for example, saTransId "t1" with rewardType "" makes no dao
        // call.
        if (dao == null || TextUtils.isEmpty(saTransId) || TextUtils.isEmpty(rewardType)) return;
        dao.updateRewardType(saTransId, rewardType);
    }
    
    /**
     * 绑定订单ID和交易ID
     */
    public static void bindOrderId(ResupplyDao dao, String saTransId, String saOrderId) {
        if (dao == null || TextUtils.isEmpty(saTransId) || TextUtils.isEmpty(saOrderId)) return;
        dao.updateSdkOrderId(saTransId, saOrderId);
    }
    
    /**
     * 保存交易信息（productId + price + currency）
     */
    public static void saveTransactionDetails(ResupplyDao dao, String saTransId, String productId, String price, String currency) {
        // Only saTransId and productId are required; price and currency pass through even when
        // null or empty.
        if (dao == null || TextUtils.isEmpty(saTransId) || TextUtils.isEmpty(productId)) return;
        dao.updateProductDetails(saTransId, productId, price, currency);
    }
    
    /**
     * 更新交易状态
     */
    public static void updateTransactionStatus(ResupplyDao dao, String saTransId, int status) {
        // The status value is passed on as given, with no range check here.
        if (dao == null || TextUtils.isEmpty(saTransId)) return;
        dao.updateOrderStatusByTransId(saTransId, status);
    }
    
    /**
     * 根据交易ID获取订单信息
     */
    public static OrderInfo findOrderByTransactionId(ResupplyDao dao, String transId) {
        // A null result can mean rejected input, as well as whatever the dao itself returns.
        if (dao == null || TextUtils.isEmpty(transId)) return null;
        return dao.getOrderInfoByTransId(transId);
    }
    
    /**
     * 根据Google订单ID获取购买数据
     */
    public static StorePurchaseData findStorePurchaseByOrderId(ResupplyDao dao, String orderId) {
        if (dao == null || TextUtils.isEmpty(orderId)) return null;
        return dao.getPurchaseDataByOrderId(orderId);
    }
    
    /**
     * 根据购买Token获取购买数据
     */
    public static StorePurchaseData findStorePurchaseByToken(ResupplyDao dao, String purchaseToken) {
        // Lookup by purchase token, the counterpart of the lookup by order id; an empty token
        // returns null without a dao call.
        if (dao == null || TextUtils.isEmpty(purchaseToken)) return null;
        return dao.getPurchaseDataByPurchaseToken(purchaseToken);
    }
    
    /**
     * 根据交易ID删除订单信息
     */
    public static void removeTransaction(ResupplyDao dao, String saTransId) {
        if (dao == null || TextUtils.isEmpty(saTransId)) return;
        dao.deleteOrderInfoByTransId(saTransId);
    }
    
    /**
     * 根据产品ID和购买时间匹配订单
     */
    public static OrderInfo findOrderByProductAndTime(ResupplyDao dao, String productId, String purchaseTime) {
        // Both productId and purchaseTime must be non-empty, and purchaseTime is handed over as
        // the same string.
        if (dao == null || TextUtils.isEmpty(productId) || TextUtils.isEmpty(purchaseTime)) return null;
        return dao.matchOrderInfo(productId, purchaseTime);
    }
    
    /**
     * 保存开发者payload
     */
    public static void saveDeveloperPayload(ResupplyDao dao, String orderId, String payload) {
        if (dao == null || TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payload)) return;
        dao.updateDeveloperPayload(orderId, payload);
    }
    
    /**
     * 保存购买数据
     */
    public static void saveStorePurchase(ResupplyDao dao, StorePurchaseData purchaseData) {
        if (dao == null || purchaseData == null) return;
        dao.insertStorePurchaseData(purchaseData);
    }
    
    /**
     * 删除购买数据
     */
    public static void removeStorePurchase(ResupplyDao dao, String orderId) {
        if (dao == null || TextUtils.isEmpty(orderId)) return;
        dao.deletePurchaseDataByOrderId(orderId);
    }
    
    /**
     * 按订单ID或购买Token保存开发者payload
     */
    public static void savePayload(ResupplyDao dao, String orderId, String orderToken, String payload) {
        // The payload is required first, and then orderId takes precedence. With orderId "A" and
        // orderToken "T", only the orderId update runs; with both empty, nothing is written.
        if (dao == null || TextUtils.isEmpty(payload)) return;
        if (!TextUtils.isEmpty(orderId)) {
            dao.updateDeveloperPayload(orderId, payload);
        } else if (!TextUtils.isEmpty(orderToken)) {
            dao.updateDeveloperPayloadByPurchaseToken(orderToken, payload);
        }
    }

    /**
     * 更新订单消费状态
     */
    public static void updateGoogleOrderStatus(ResupplyDao dao, String googleOrderId, int status) {
        // Makes the same dao call as the orderId branch of updateOrderStatus, but has no token
        // fallback.
        if (dao == null || TextUtils.isEmpty(googleOrderId)) return;
        dao.updateConsumeStatusByOrderId(googleOrderId, status);
    }

    /**
     * 更新订单消费状态
     */
    public static void updateOrderStatus(ResupplyDao dao, String orderId, String orderToken, int status) {
        // No value is required beyond the dao. With orderId empty and orderToken "T", the status
        // is written by purchase token; with both empty, nothing happens.
        if (dao == null) return;
        if (!TextUtils.isEmpty(orderId)) {
            dao.updateConsumeStatusByOrderId(orderId, status);
        } else if (!TextUtils.isEmpty(orderToken)) {
            dao.updateConsumeStatusByPurchaseToken(orderToken, status);
        }
    }

    /**
     * 按订单ID或购买Token删除购买数据
     */
    public static void removeOrder(ResupplyDao dao, String orderId, String orderToken) {
        // Follows the same precedence as savePayload: orderId wins over orderToken, and the delete
        // by token runs only when orderId is empty.
        if (dao == null) return;
        if (!TextUtils.isEmpty(orderId)) {
            dao.deletePurchaseDataByOrderId(orderId);
        } else if (!TextUtils.isEmpty(orderToken)) {
            dao.deletePurchaseDataByPurchaseToken(orderToken);
        }
    }

}
