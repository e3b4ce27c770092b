/*
 * Immutable pair of an in-app message response code and the purchase token it concerns. The token
 * is stored as given and may be null when no subscription status changed.
 */
package com.valtelin.sdk.billing;

/**
 * One in-app message answer from the store: its response code and, when a subscription status
 * changed, the purchase token it concerns.
 */
public class InAppMessageData {

    private final int responseCode;

    private final String purchaseToken;

    public InAppMessageData(int responseCode, String purchaseToken) {
        this.responseCode = responseCode;
        this.purchaseToken = purchaseToken;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "InAppMessageData{responseCode=" + responseCode + ", purchaseToken='" + purchaseToken + "'}";
    }
}
