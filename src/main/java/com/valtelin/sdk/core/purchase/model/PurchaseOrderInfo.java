/*
 * Records one order as it moves through the purchase flow: the request fields also found in
 * PurchaseInfo, plus an order id, transaction id, timestamp, extra data, product details and a
 * status code. Two instances count as the same order when their non-empty transIds match or their
 * non-empty cpOrderIds match, and hashCode is constant so hash-based collections rely on that
 * equals. compareTo sorts by timestamp, largest string first, with orders lacking a timestamp
 * last. The status field is volatile so a status written on one thread is seen by reads on others.
 */
package com.valtelin.sdk.core.purchase.model;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PurchaseOrderInfo implements Comparable<PurchaseOrderInfo> {

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String cpOrderId;
    private String remark;
    // Defaults come from PurchaseInfo's constant groups, so both models start with the same type
    // and consume mode.
    private int purchaseType = PurchaseInfo.PurchaseKind.KIND_1;
    private int consumeMode = PurchaseInfo.ConsumeKind.MODE_1;
    private String loginAccount;
    private String userId;
    // Empty until setOrderId; transId, cpProductId, cpSign and the tag fields also start as ""
    // rather than null.
    private String orderId = "";
    private String productId;
    // Null until setTimestamp; compareTo treats a missing value separately and compares present
    // values as strings.
    private String timestamp;
    private String ext;
    private String transId = "";
    private String cpProductId = "";
    private String cpSign = "";
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";
    // Null until setProductDetails; toString prints it through PurchaseProductDetails.toString.
    private PurchaseProductDetails productDetails;
    // String flag with default "0", as in PurchaseInfo; toString labels it isReward.
    private String reward = "0";
    // A new order reads STATUS_FAILED (-1) until setStatus is called; volatile makes single writes
    // visible but does not make a read-then-write update atomic.
    private volatile int status = OrderStatus.STATUS_FAILED;
    private String purchaseMode = "1";
    private PopupInfo popupInfo;
    private String channelSource = "0";
    // No default, unlike PurchaseInfo's GOOGLEPLAY, so isValid is false until setPlatform is
    // called.
    private PlatformInfo.Platform platform;

    // Int status codes running from -1 to 2; only STATUS_FAILED is negative.
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderStatus {
        int STATUS_FAILED = -1;

        int STATUS_PENDING = 0;

        int STATUS_CLOSED = 1;

        int STATUS_SUCCESS = 2;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }


    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getProductId() {
        return productId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTransId() {
        return transId;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getUserId() {
        return userId;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getCpSign() {
        return cpSign;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getExt() {
        return ext;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getReward() {
        return reward;
    }

    // Needs a transId accepted by StringUtils.isNotEmpty and a non-null platform; a fresh instance
    // fails because platform starts as null.
    public boolean isValid() {
        return StringUtils.isNotEmpty(transId) && platform != null;
    }

    @Override
    public boolean equals(Object obj) {
        // Any argument that is not a PurchaseOrderInfo, including null, goes to Object.equals,
        // which compares identity and so returns false here.
        if (!(obj instanceof PurchaseOrderInfo)) {
            return super.equals(obj);
        }
        PurchaseOrderInfo orderInfo = (PurchaseOrderInfo) obj;

        String otherTranId = orderInfo.getTransId();
        String otherCpOrderId = orderInfo.getCpOrderId();

        // Matching transIds on both sides decide equality at once. Differing transIds do not rule
        // it out, since the cpOrderId check still follows: transIds "t1" and "t2" with cpOrderIds
        // both "c1" are still equal.
        if (StringUtils.isNotEmpty(otherTranId) && StringUtils.isNotEmpty(transId)) {
            if (transId.equals(otherTranId)) {
                return true;
            }
        }

        // If either cpOrderId is rejected by StringUtils.isNotEmpty the result is false, so two
        // orders whose ids are all empty do not match.
        return StringUtils.isNotEmpty(otherCpOrderId) && StringUtils.isNotEmpty(cpOrderId) &&
                cpOrderId.equals(otherCpOrderId);

    }

    // The label is "OrderInfo" rather than the class name, and the reward field prints under the
    // key isReward.
    @Override
    public String toString() {
        return "OrderInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", consumeMode=" + consumeMode +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", transId='" + transId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", cpSign='" + cpSign + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productDetails=" + productDetails +
                ", isReward='" + reward + '\'' +
                ", status=" + status +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", popupInfo='" + StringUtils.toJson(popupInfo) + '\'' +
                ", channelSource='" + channelSource + '\'' +
                ", platform=" + platform +
                '}';
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public void setConsumeMode(int consumeMode) {
        this.consumeMode = consumeMode;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public PopupInfo getPopupInfo() {
        return popupInfo;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setReward(String isReward) {
        this.reward = isReward;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRemark() {
        return remark;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    // With every instance in one bucket, HashSet and HashMap membership is decided by equals
    // alone.
    @Override
    public int hashCode() {
        // Constant, since equals can match on either id alone.
        return 0;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public int getConsumeMode() {
        return consumeMode;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public void setPopupInfo(PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }

    @Override
    public int compareTo(PurchaseOrderInfo o) {

        // A null argument compares as smaller, so this order is placed after it.
        if (o == null) {
            return 1;
        }

        // With both timestamps present the comparison is reversed, other against this, which gives
        // descending order: with this "200" and other "100", "100".compareTo("200") is negative,
        // so this sorts first. Strings compare by character, so this "99" against other "100" also
        // sorts "99" first.
        if (StringUtils.isNotEmpty(timestamp) && StringUtils.isNotEmpty(o.getTimestamp())) {
            return o.getTimestamp().compareTo(timestamp);
        }

        // Orders with an empty timestamp sort after those with one, and tie with each other.
        return Boolean.compare(!StringUtils.isNotEmpty(timestamp), !StringUtils.isNotEmpty(o.getTimestamp()));
    }
}
