/*
 * Pairs a store purchase with the game order it pays for, as an immutable value whose equality
 * prefers the purchase over the order.
 */
package com.valtelin.sdk.bean;

import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

/**
 * One purchase to resupply: the store purchase and the game order it pays for (null when no
 * order was recorded).
 */
public class ResupplyInfo {

    private final PurchaseOrderInfo orderInfo;

    private final StorePurchaseData purchaseData;

    public ResupplyInfo(PurchaseOrderInfo orderInfo, StorePurchaseData purchaseData) {
        this.orderInfo = orderInfo;
        this.purchaseData = purchaseData;
    }

    public PurchaseOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public StorePurchaseData getPurchaseData() {
        return purchaseData;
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
        // Equality goes by the purchase data when both sides have it, otherwise by the order when
        // both have that. Any other mix is unequal, so an instance with both fields null equals
        // only itself.
        if (purchaseData != null && target.purchaseData != null) {
            return purchaseData.equals(target.purchaseData);
        }
        if (orderInfo != null && target.orderInfo != null) {
            return orderInfo.equals(target.orderInfo);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes with the same preference as equals: purchase data first, then order, else the
        // identity hash.
        if (purchaseData != null) {
            return purchaseData.hashCode();
        }
        if (orderInfo != null) {
            return orderInfo.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "ResupplyInfo{orderInfo=" + orderInfo + ", purchaseData=" + purchaseData + "}";
    }
}
