/*
 * Pairs an order record with store purchase data and defines equality over them. Two instances
 * compare by store data when both hold it, otherwise by order when both hold that, and are
 * otherwise unequal unless identical. hashCode follows the same store-then-order preference.
 */
package com.valtelin.sdk.resupply.model;

import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

// 保存一个订单信息和一个商店购买数据
public class ResupplyInfo {

    private OrderInfo orderInfo;
    private StorePurchaseData storePurchaseData;

    /**
     * Leaves both fields null; callers fill them through the setters.
     */
    @SuppressWarnings("WeakerAccess")
    public ResupplyInfo() {

    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof ResupplyInfo)) {
            return false;
        }

        ResupplyInfo target = (ResupplyInfo) obj;

        // Store data wins: when both sides hold it, the order info is never compared, even if it
        // differs.
        if (storePurchaseData != null && target.getStorePurchaseData() != null) {
            return storePurchaseData.equals(target.getStorePurchaseData());
        }

        // Reached when either side lacks store data; for example, one with store data plus order A
        // and another holding only order A compare equal through the order.
        if (orderInfo != null && target.getOrderInfo() != null) {
            return orderInfo.equals(target.getOrderInfo());
        }

        // Two distinct instances where neither field is present on both sides are never equal.
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same precedence as equals: the store data hash first, then the order hash.
        if (storePurchaseData != null) {
            return storePurchaseData.hashCode();
        }

        if (orderInfo != null) {
            return orderInfo.hashCode();
        }
        // With both fields null, the identity hash matches equals treating only the same instance
        // as equal.
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "ResupplyInfo{\n" +
                "orderInfo=" + orderInfo +
                ",\nstorePurchaseData=" + storePurchaseData +
                "\n}";
    }

    public ResupplyInfo(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        this.orderInfo = orderInfo;
        this.storePurchaseData = storePurchaseData;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }
}
