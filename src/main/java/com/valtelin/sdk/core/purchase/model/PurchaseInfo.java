/*
 * Carries the caller-supplied details of one purchase request: role and server identity, the
 * product and order ids, and optional pricing, display and routing fields. Five constructors fill
 * different subsets of fields and the no-arg one fills none. Any field a constructor skips keeps
 * its initializer, and setters can change every field afterwards. isValid checks the identifiers a
 * request needs, while toString renders the object for logging and turns the nested popup object
 * into JSON. The nested source-retention annotations only group the string and int constants for
 * the type, consume mode, popup source, result code and switch-pay values.
 */
package com.valtelin.sdk.core.purchase.model;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class PurchaseInfo implements Serializable {

    // Explicit ID so Java serialization uses this fixed value instead of one computed from the
    // class shape; changing it makes previously serialized instances fail to deserialize.
    private static final long serialVersionUID = 138912381290388976L;

    private String loginAccount;
    private String userId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpSign;
    private String cpOrderId;
    // Starts as empty rather than null, so constructors that take no cpProductId, and the no-arg
    // one, leave it as "".
    private String cpProductId = "";
    private String remark;
    // Kept as a String, not a boolean; it is read through isReward() and written through
    // setReward, and only the eight-argument String constructor sets it at construction.
    private String isReward = "0";
    // Default type; every constructor without a purchaseType argument leaves KIND_1 here.
    private int purchaseType = PurchaseKind.KIND_1;
    // Only the fourteen-argument constructor and setConsumeMode change this from MODE_1.
    private int consumeMode = ConsumeKind.MODE_1;
    private String channelSource = "0";
    // Unlike most strings here it starts as null, which is not equal to SwitchPayCode.DEFAULT
    // (""); toString does not print it.
    private String switchPayType = null;
    private String tagCurrency = "";
    private String tagMoney = "";
    private String productDesc = "";
    private String transId = "";
    private String purchaseMode = "1";
    // Defaults to GOOGLEPLAY, so a request has a platform even if setPlatform is never called.
    private PlatformInfo.Platform platform = PlatformInfo.Platform.GOOGLEPLAY;
    // Null until setPopupInfo; toString passes it through StringUtils.toJson rather than its own
    // toString.
    private PopupInfo popupInfo;
    // Changed only by setOpenLimited and not included in toString.
    private boolean openLimited = false;

    // Sets the seven basic fields; the purchaseType assignment repeats the KIND_1 default, and
    // cpProductId, isReward and consumeMode keep their initial values.
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = PurchaseKind.KIND_1;
    }

    // Runs the seven-argument constructor first, then overwrites isReward, so passing null here
    // replaces the "0" default with null. It differs from the int overload further down only in
    // the type of its last argument: a final argument of "2" selects this constructor, a literal 2
    // selects the purchaseType one.
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, String isReward) {
        this(roleId, roleName, roleLevel, serverId, productId, cpOrderId, remark);
        this.isReward = isReward;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public int getConsumeMode() {
        return consumeMode;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getCpSign() {
        return cpSign;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    public PopupInfo getPopupInfo() {
        return popupInfo;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getRemark() {
        return remark;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSwitchPayType() {
        return switchPayType;
    }

    public String getTagCurrency() {
        return tagCurrency;
    }

    public String getTagMoney() {
        return tagMoney;
    }

    public String getTransId() {
        return transId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isOpenLimited() {
        return openLimited;
    }

    // Returns the stored String, "0" by default, not a boolean.
    public String isReward() {
        return isReward;
    }

    // True only when StringUtils.isNotEmpty accepts all five of roleId, roleLevel, serverId,
    // productId and cpOrderId; roleName, userId, loginAccount and cpSign are not checked. The &&
    // chain stops at the first rejected value, so with roleLevel "" the result is false before
    // serverId is looked at. A no-arg instance fails until these five are set.
    public boolean isValid() {
        return StringUtils.isNotEmpty(roleId) &&
                StringUtils.isNotEmpty(roleLevel) &&
                StringUtils.isNotEmpty(serverId) &&
                StringUtils.isNotEmpty(productId) &&
                StringUtils.isNotEmpty(cpOrderId);
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    public void setConsumeMode(int consumeMode) {
        this.consumeMode = consumeMode;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpProductId(String cpProductId) {
        this.cpProductId = cpProductId;
    }

    public void setCpSign(String cpSign) {
        this.cpSign = cpSign;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public void setOpenLimited(boolean openLimited) {
        this.openLimited = openLimited;
    }

    public void setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
    }

    public void setPopupInfo(PopupInfo popupInfo) {
        this.popupInfo = popupInfo;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    // Writes the isReward field, whose getter is isReward().
    public void setReward(String isReward) {
        this.isReward = isReward;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSwitchPayType(String switchPayType) {
        this.switchPayType = switchPayType;
    }

    public void setTagCurrency(String tagCurrency) {
        this.tagCurrency = tagCurrency;
    }

    public void setTagMoney(String tagMoney) {
        this.tagMoney = tagMoney;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    // Omits switchPayType and openLimited; platform prints through the enum's toString, inside
    // quotes.
    @Override
    public String toString() {
        return "PurchaseInfo{" +
                "loginAccount='" + loginAccount + '\'' +
                ", userId='" + userId + '\'' +
                ", roleId='" + roleId + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", serverId='" + serverId + '\'' +
                ", productId='" + productId + '\'' +
                ", cpSign='" + cpSign + '\'' +
                ", cpOrderId='" + cpOrderId + '\'' +
                ", cpProductId='" + cpProductId + '\'' +
                ", remark='" + remark + '\'' +
                ", isReward='" + isReward + '\'' +
                ", purchaseType=" + purchaseType +
                ", consumeMode=" + consumeMode +
                ", channelSource='" + channelSource + '\'' +
                ", tagCurrency='" + tagCurrency + '\'' +
                ", tagMoney='" + tagMoney + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", transId='" + transId + '\'' +
                ", purchaseMode='" + purchaseMode + '\'' +
                ", platform='" + platform + '\'' +
                ", popupInfo='" + StringUtils.toJson(popupInfo) + '\'' +
                '}';
    }

    // Also sets cpProductId and takes an explicit purchaseType; consumeMode stays MODE_1 and
    // isReward stays "0".
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    // Same fields as the seven-argument constructor plus purchaseType; it assigns directly instead
    // of delegating, and cpProductId stays "".
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    // Fills the pricing and display fields (cpSign, cpProductId, tagCurrency, tagMoney,
    // productDesc) along with the identifiers; consumeMode keeps MODE_1.
    public PurchaseInfo(int purchaseType, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpSign, String cpProductId, String tagCurrency, String tagMoney, String productDesc, String remark) {
        this.purchaseType = purchaseType;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpSign = cpSign;
        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = productDesc;
        this.remark = remark;
    }

    // The only constructor that sets consumeMode; otherwise it matches the thirteen-argument one
    // above.
    public PurchaseInfo(int purchaseType, int consumeMode, String roleId, String roleName, String roleLevel, String serverId, String productId, String cpOrderId, String cpSign, String cpProductId, String tagCurrency, String tagMoney, String productDesc, String remark) {
        this.purchaseType = purchaseType;
        this.consumeMode = consumeMode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpSign = cpSign;
        this.cpProductId = cpProductId;
        this.tagCurrency = tagCurrency;
        this.tagMoney = tagMoney;
        this.productDesc = productDesc;
        this.remark = remark;
    }

    // Leaves every field at its initializer, so roleId, serverId, productId and cpOrderId are null
    // and isValid returns false until they are set.
    public PurchaseInfo() {

    }

    // SOURCE retention means the annotation is not available at runtime; its fields are implicitly
    // public static final, so it works as a named group of string constants. NONE's value matches
    // the "0" default of channelSource.
    @Retention(RetentionPolicy.SOURCE)
    public @interface PopupSource {

        String NONE = "0";

        String ACTIVITY = "activity";

        String POPUP = "popup";

        String DEEP_LINK_POPUP = "deepLinkPopup";

        String THIRD_PAGE = "thirdPage";
    }

    // String result codes; the values go from "3" to "5" with no CODE_4 constant.
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseCode {

        String CODE_0 = "0";

        String CODE_1 = "1";

        String CODE_2 = "2";

        String CODE_3 = "3";

        String CODE_5 = "5";
    }

    // Int kinds; KIND_1 is the default purchaseType here and in PurchaseOrderInfo.
    @Retention(RetentionPolicy.SOURCE)
    public @interface PurchaseKind {

        int KIND_1 = 1;

        int KIND_2 = 2;

        int KIND_3 = 3;
    }

    // Int consume modes; MODE_1 is the default consumeMode in both order models.
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConsumeKind {

        int MODE_1 = 1;

        int MODE_2 = 2;
    }

    // String switch-pay values; this class never assigns any of them, and its switchPayType field
    // starts as null.
    @Retention(RetentionPolicy.SOURCE)
    public @interface SwitchPayCode {

        /**
         * Empty means the normal flow.
         */
        String DEFAULT = "";

        String VERSION_2_0 = "2_0";

        String VERSION_2_1 = "2_1";
    }
}
