/*
 * Carries one purchase between the store handlers, storage and the deliver and consume steps as a
 * mutable bean that can also be serialized. Identity rests on five fields the store gives
 * (platform, order id, product id, token, original data), so equals and hashCode ignore local
 * progress. getOriginMD5 turns the original data into a fixed-length cache key, and isValid tells
 * whether that key means anything. The state checks compare int codes: purchaseState against the
 * store constants and consumeStatus against the local ones.
 */
package com.valtelin.sdk.core.purchase.model;

import com.valtelin.sdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Objects;

/**
 * One purchase as the store returned it, in store-neutral form: what the store handlers build from
 * their purchase objects, what the resupply tables keep (one column per field) and what deliver
 * and consume actions hand on.
 */
public class StorePurchaseData implements Serializable {

    /**
     * Java serialization matches this number when reading; keep it unchanged unless older
     * serialized forms must stop being readable.
     */
    private static final long serialVersionUID = 1L;

    // Store purchase states (Play Billing: 0 unspecified, 1 purchased, 2 pending).
    public static final int PURCHASE_STATE_PURCHASED = 1;
    public static final int PURCHASE_STATE_PENDING = 2;

    // consumeStatus: 0 not consumed yet, 1 consumed (or acknowledged).
    public static final int CONSUME_STATUS_NONE = 0;
    public static final int CONSUME_STATUS_CONSUMED = 1;

    private PlatformInfo.Platform platform;
    private String orderId;
    private String packageName;
    private String productId;
    private String purchaseTime;
    private String developerPayload;
    private String purchaseId;
    /**
     * Defaults to 0, so isPendingOrder is false until a handler copies the store's state in.
     */
    private int purchaseState;
    private String signature;
    /**
     * The store's raw purchase text; isValid, getOriginMD5, equals and hashCode all read it.
     */
    private String originPurchaseData;
    private String purchaseToken;
    private String timestamp;
    /**
     * New purchases start unconsumed; only setConsumeStatus changes this, and isConsumed is true
     * only for exactly 1.
     */
    private int consumeStatus = CONSUME_STATUS_NONE;
    /**
     * Type and mode default to the KIND_1 and MODE_1 codes when a handler does not set them.
     */
    private int purchaseType = PurchaseInfo.PurchaseKind.KIND_1;
    private int consumeMode = PurchaseInfo.ConsumeKind.MODE_1;
    private boolean autoRenewing;

    public StorePurchaseData() {
    }

    public StorePurchaseData(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(String purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(String purchaseId) {
        this.purchaseId = purchaseId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOriginPurchaseData() {
        return originPurchaseData;
    }

    public void setOriginPurchaseData(String originPurchaseData) {
        this.originPurchaseData = originPurchaseData;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getConsumeStatus() {
        return consumeStatus;
    }

    public void setConsumeStatus(int consumeStatus) {
        this.consumeStatus = consumeStatus;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public int getConsumeMode() {
        return consumeMode;
    }

    public void setConsumeMode(int consumeMode) {
        this.consumeMode = consumeMode;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public boolean isConsumed() {
        return consumeStatus == CONSUME_STATUS_CONSUMED;
    }

    public boolean isPendingOrder() {
        // Only state 2 counts as pending; 0, 1 or any other value returns false.
        return purchaseState == PURCHASE_STATE_PENDING;
    }

    /** A purchase can be kept (and keyed) only with the store's original data. */
    public boolean isValid() {
        // Null or empty original data would all hash to the same key in getOriginMD5, so such
        // purchases are rejected, as are those with no platform.
        return platform != null && originPurchaseData != null && !originPurchaseData.isEmpty();
    }

    /** The key of this purchase in the resupply cache: MD5 (hex) of the store's original data. */
    public String getOriginMD5() {
        // Null is hashed as an empty string, so every purchase without original data gets the same
        // key; isValid keeps such purchases out.
        String source = originPurchaseData == null ? "" : originPurchaseData;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 bytes keep the key the same on every device whatever its default charset; MD5
            // always yields 16 bytes.
            byte[] bytes = digest.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Masking with 0xff makes the byte unsigned, so -1 becomes 255 and prints as ff;
                // %02x pads small values, so 5 prints as 05, giving 32 hex characters in all.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If the digest cannot be made, the raw original data (or the empty string for null)
            // is used as the key instead.
            return source;
        }
    }

    // The same store purchase read twice (query, consume result, database row) is equal, whatever
    // its local consume status or conversion timestamp.
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StorePurchaseData)) {
            return false;
        }
        StorePurchaseData that = (StorePurchaseData) o;
        // Platform is compared by reference and the four strings by value, with null matching
        // null; packageName, signature, purchase state, type and mode are ignored as well.
        return platform == that.platform
                && Objects.equals(orderId, that.orderId)
                && Objects.equals(productId, that.productId)
                && Objects.equals(purchaseToken, that.purchaseToken)
                && Objects.equals(originPurchaseData, that.originPurchaseData);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal purchases land in the same bucket
        // when used in a hash set or as a map key.
        return Objects.hash(platform, orderId, productId, purchaseToken, originPurchaseData);
    }

    @Override
    public String toString() {
        // Includes the signature, token and raw data, so the whole store payload appears wherever
        // this string is logged.
        return "StorePurchaseData{" +
                "platform=" + platform +
                ", orderId='" + orderId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", purchaseTime='" + purchaseTime + '\'' +
                ", developerPayload='" + developerPayload + '\'' +
                ", purchaseId='" + purchaseId + '\'' +
                ", purchaseState=" + purchaseState +
                ", signature='" + signature + '\'' +
                ", originPurchaseData='" + originPurchaseData + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", consumeStatus=" + consumeStatus +
                ", purchaseType=" + purchaseType +
                ", consumeMode=" + consumeMode +
                ", autoRenewing=" + autoRenewing +
                '}';
    }
}
