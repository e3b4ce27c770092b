/*
 * A mutable record of one purchase order. It holds ids for the order, product, role, server,
 * account and platform, plus status, tags and free-form text, each read and written through plain
 * getters and setters. Two records count as the same order when they share a non-empty transId or
 * a non-empty cpOrderId, and hashCode is a constant so hashed collections agree with that match.
 * Sorting puts records with later timestamps first, and records without a timestamp last. isValid
 * needs both a transId and a platform.
 */
package com.valtelin.sdk.core.purchase.model;

import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.util.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * 存放订单的完整信息
 */
public class OrderInfo implements Comparable<OrderInfo> {

    /**
     * Constant holders for purchaseType, and the default is TYPE_1. SOURCE retention means the
     * annotation is dropped at compile time, so nothing reads it at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseType {
        int TYPE_1 = 1;
        int TYPE_2 = 2;
        int TYPE_0 = 0;
        int TYPE_MINUS_1 = -1;
    }

    /**
     * 交易类型
     */
    private int purchaseType = PurchaseType.TYPE_1;
    /**
     * 订单id
     */
    private String orderId = "";
    /**
     * 商品ID
     */
    private String productId;
    /**
     * 时间戳
     */
    private String timestamp;
    /**
     * 角色id
     */
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * 区服id
     */
    private String serverId;
    private String ext;
    /**
     * Starts empty, so a new record fails isValid and cannot match another record by transId until
     * setTransId is called.
     */
    private String transId = "";

    private String cpProductId = "";
    /**
     * Unlike cpProductId, this starts as null. equals treats it the same way as an empty value,
     * because both ids pass through the isNotEmpty guard.
     */
    private String cpOrderId;
    /**
     * 备注信息
     */
    private String remark;
    /**
     * Held as a string. toString prints it under the label isReward.
     */
    private String reward = "0";
    private String tagCurrency = "";
    private String tagMoney = "";
    /**
     * 商品描述
     */
    private String productDesc = "";
    /**
     * 商品的信息
     */
    private PurchaseProductDetails productDetails;
    /**
     * 当前状态
     */
    private volatile int status = -1;
    /**
     * A string default, separate from the int purchaseType.
     */
    private String purchaseMode = "1";
    /**
     * 活动id
     */
    private String activityId = "";
    /**
     * TCA用户动作id
     */
    private String tcaActionId = "";
    private String deepLinkId = "";
    /**
     * 接入渠道来源
     */
    private String channelSource = "0";
    /**
     * 绑定的用户id
     */
    private String userId;
    /**
     * 当前订单绑定的账号
     */
    private String loginAccount;
    /**
     * 当前订单属于哪个平台
     */
    private PlatformInfo.Platform platform;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getExt() {
        return ext;
    }

    public String getDeepLinkId() {
        return deepLinkId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public String getOrderId() {
        return orderId;
    }

    public PurchaseProductDetails getProductDetails() {
        return productDetails;
    }

    public String getProductId() {
        return productId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Returns -1 until setStatus has been called, because that is the field's initial value.
     */
    public int getStatus() {
        return status;
    }

    public String getUserId() {
        return userId;
    }

    public String getTransId() {
        return transId;
    }

    public String getReward() {
        return reward;
    }

    @Override
    public boolean equals(Object obj) {
        // A null or non-OrderInfo argument falls through to Object.equals, an identity check, so
        // it returns false.
        if (!(obj instanceof OrderInfo)) {
            return super.equals(obj);
        }

        OrderInfo orderInfo = (OrderInfo) obj;

        // 确保是唯一的订单
        String checkTransId = orderInfo.getTransId();
        String checkCpOrderId = orderInfo.getCpOrderId();

        // transId is checked first. For example, A has transId T1 and cpOrderId C1, and B has
        // transId T2 and cpOrderId C1. The transIds differ, so the check moves on to cpOrderId and
        // returns true.
        if (StringUtils.isNotEmpty(checkTransId) && StringUtils.isNotEmpty(transId) && transId.equals(checkTransId)) {
            return true;
        }

        if (StringUtils.isNotEmpty(checkCpOrderId)
                && StringUtils.isNotEmpty(cpOrderId)
                && cpOrderId.equals(checkCpOrderId)) {
            return true;
        }

        // Reached when neither id is non-empty on both sides with equal values.
        return false;
    }

    public boolean isValid() {
        // A record with a transId but no platform still counts as invalid.
        return StringUtils.isNotEmpty(transId) && platform != null;
    }

    @Override
    public String toString() {
        // Lists every field except deepLinkId.
        return "OrderInfo{" +
                "roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", remark='" + remark + '\'' +
                ", purchaseType=" + purchaseType +
                ", loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", productId='" + productId + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", ext='" + ext + '\'' +
                ", transId='" + transId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", productDetails=" + productDetails +
                ", isReward='" + reward + '\'' +
                ", status=" + status +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", activityId='" + activityId + '\'' +
                ", tcaActionId='" + tcaActionId + '\'' +
                ", channelSource='" + channelSource + '\'' +
                ", platform=" + platform +
                '}';
    }

    /**
     * Null until setPlatform is called, and isValid depends on it.
     */
    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getChannelSource() {
        return channelSource;
    }

    /**
     * Changes which records this one equals. Because hashCode never changes, the record stays
     * findable in a hashed set after this call.
     */
    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setDeepLinkId(String deepLinkId) {
        this.deepLinkId = deepLinkId;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * Takes any int. Nothing here checks that the value is one of the PurchaseType constants.
     */
    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTcaActionId(String tcaActionId) {
        this.tcaActionId = tcaActionId;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getTcaActionId() {
        return tcaActionId;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Every instance hashes to the same bucket, so a hashed lookup compares the key against each
     * entry in turn with equals.
     */
    @Override
    public int hashCode() {
        // Constant, since equals can match on either id alone.
        return 0;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Affects both equals and isValid. Setting an empty value makes the record invalid again.
     */
    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setTimestamp(String timestamp) {
        // compareTo compares this string as text. Any format change changes the sort order.
        this.timestamp = timestamp;
    }

    /**
     * 按时间戳降序排列
     */
    @Override
    public int compareTo(OrderInfo o) {
        // A null argument makes this record compare as greater.
        if (o == null) {
            return 1;
        }

        // The text compare is only used when both timestamps are present.
        if (StringUtils.isNotEmpty(timestamp) && StringUtils.isNotEmpty(o.getTimestamp())) {
            // The order is reversed, so the larger string sorts first. With "1700000100" against
            // "1700000000", the result is negative and this record comes first. The compare is
            // lexicographic, so "999" sorts ahead of "1000".
            return o.getTimestamp().compareTo(timestamp);
        }

        // Orders with an empty timestamp sort after those with one, and tie with each other.
        return Boolean.compare(!StringUtils.isNotEmpty(timestamp), !StringUtils.isNotEmpty(o.getTimestamp()));
    }

    /**
     * 更新订单的状态
     */
    public void setStatus(int status) {
        // A plain volatile write. A later call always overwrites an earlier one, with no check on
        // the previous status.
        this.status = status;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    /**
     * Stores the given reference as is. toString prints it through its own toString.
     */
    public void setProductDetails(PurchaseProductDetails productDetails) {
        this.productDetails = productDetails;
    }
}
