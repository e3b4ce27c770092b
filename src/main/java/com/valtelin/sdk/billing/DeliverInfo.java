/*
 * Pairs a product id with StorePurchaseData, where equality and hashing rest on the purchase data
 * alone.
 */
package com.valtelin.sdk.billing;

import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.Objects;

public class DeliverInfo {

    private String productId;

    private StorePurchaseData storePurchaseData;

    public DeliverInfo() {
    }

    public DeliverInfo(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public StorePurchaseData getStorePurchaseData() {
        return storePurchaseData;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setStorePurchaseData(StorePurchaseData storePurchaseData) {
        this.storePurchaseData = storePurchaseData;
    }

    /**
     * Compares only storePurchaseData and ignores productId, so new DeliverInfo("a") and new
     * DeliverInfo("b") with equal purchase data are equal, and two with no purchase data set are
     * equal too.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (!(o instanceof DeliverInfo)) {
            return false;
        }

        DeliverInfo that = (DeliverInfo) o;

        return Objects.equals(getStorePurchaseData(), that.getStorePurchaseData());
    }

    /**
     * Hashes the same single field that equals compares, which keeps HashSet and HashMap behaviour
     * consistent.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getStorePurchaseData());
    }

    /**
     * Prints only productId, so entries with the same id but different purchase data print alike.
     */
    @Override
    public String toString() {
        return "DeliverInfo{" +
            "productId='" + productId + '\'' +
            '}';
    }
}
