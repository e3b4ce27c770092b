/*
 * Static front over ResupplyDao: each method forwards its arguments to one DAO call, and the DAO
 * is passed in on every call rather than held. Order rows are addressed by transId, while store
 * purchase rows are addressed by order id or purchase token. Only the three purchase-data writes
 * that take both keys choose between DAO methods.
 */
package com.valtelin.sdk.db;

import android.text.TextUtils;

import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.resupply2.ResupplyDao;

/**
 * The order and purchase-data reads and writes the resupply manager makes on its DAO. A store
 * purchase is found by its store order id when it has one, else by its purchase token.
 */
public final class OrderDao {

    private OrderDao() {
    }

    public static PurchaseOrderInfo findByTransId(ResupplyDao dao, String transId) {
        return dao.getOrderInfoByTransId(transId);
    }

    /**
     * This is the one order lookup that does not use transId. It matches by product id and by the
     * timestamp string as given.
     */
    public static PurchaseOrderInfo findByProductAndTimestamp(ResupplyDao dao, String productId, String timestamp) {
        return dao.matchOrderInfo(productId, timestamp);
    }

    public static void insert(ResupplyDao dao, PurchaseOrderInfo orderInfo) {
        dao.insertOrderInfo(orderInfo);
    }

    public static void updateOrderInfo(ResupplyDao dao, PurchaseOrderInfo orderInfo) {
        dao.updateOrderInfo(orderInfo);
    }

    /**
     * Calls updateOrderRoleInfo, which takes the whole order object the way updateOrderInfo does.
     */
    public static void updateRoleInfo(ResupplyDao dao, PurchaseOrderInfo orderInfo) {
        dao.updateOrderRoleInfo(orderInfo);
    }

    public static void updateOrderStatus(ResupplyDao dao, String transId, int status) {
        dao.updateOrderStatusByTransId(transId, status);
    }

    public static void updateProductDetails(ResupplyDao dao, String transId, String productId,
                                            String localMoney, String localCurrency) {
        dao.updateProductDetails(transId, productId, localMoney, localCurrency);
    }

    public static void updateSdkOrderId(ResupplyDao dao, String transId, String orderId) {
        dao.updateSdkOrderId(transId, orderId);
    }

    public static void updateRewardType(ResupplyDao dao, String transId, String rewardType) {
        dao.updateRewardType(transId, rewardType);
    }

    public static void deleteOrderInfo(ResupplyDao dao, String transId) {
        dao.delOrderInfoByTransId(transId);
    }

    /**
     * The two finders apply no fallback; the caller picks the key, unlike the writes below.
     */
    public static StorePurchaseData findByOrderId(ResupplyDao dao, String orderId) {
        return dao.getPurchaseDataByOrderId(orderId);
    }

    public static StorePurchaseData findByPurchaseToken(ResupplyDao dao, String purchaseToken) {
        return dao.getPurchaseDataByPurchaseToken(purchaseToken);
    }

    public static void insertPurchaseData(ResupplyDao dao, StorePurchaseData purchaseData) {
        dao.insertStorePurchaseData(purchaseData);
    }

    public static void deletePurchaseData(ResupplyDao dao, String orderId, String purchaseToken) {
        // TextUtils.isEmpty treats null and "" alike, so orderId "" with token "t1" deletes by
        // "t1". When both are empty, the token call still runs with the empty token.
        if (!TextUtils.isEmpty(orderId)) {
            dao.delPurchaseDataByOrderId(orderId);
        } else {
            dao.delPurchaseDataByPurchaseToken(purchaseToken);
        }
    }

    public static void updateDeveloperPayload(ResupplyDao dao, String orderId, String purchaseToken,
                                              String developerPayload) {
        // Uses the same key choice as deletePurchaseData, so a row saved with an order id must be
        // updated with that order id passed here.
        if (!TextUtils.isEmpty(orderId)) {
            dao.updateDeveloperPayloadByOrderId(orderId, developerPayload);
        } else {
            dao.updateDeveloperPayloadByPurchaseToken(purchaseToken, developerPayload);
        }
    }

    public static void updateConsumeStatus(ResupplyDao dao, String orderId, String purchaseToken, int consumeStatus) {
        // Same key choice again; consumeStatus is passed through as given, with no check of its
        // value.
        if (!TextUtils.isEmpty(orderId)) {
            dao.updateConsumeStatusByOrderId(orderId, consumeStatus);
        } else {
            dao.updateConsumeStatusByPurchaseToken(purchaseToken, consumeStatus);
        }
    }
}
