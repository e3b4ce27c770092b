/*
 * Gathers the string key names used for fields in SDK callback results, grouped by subject: user
 * identity, request parameters, device data, third-party account names and binding flags, login
 * state, purchase, share, register, error and account-ban details. The class is final and holds
 * only constants. Keys match case-sensitively, and several values do not follow their constant
 * names, so code reading a result must use the constants.
 */
package com.valtelin.sdk.core.constant;

/**
 * Callback-related key constants
 * Includes user info, order info, login status, purchase steps, social binding status, etc.
 */
public final class CallbackKey {

    // ===== User Info =====
    public static final String UINIQUEID = "uniqueId";
    /**
     * Both values are camelCase, as in most groups here.
     */
    public static final String USERID = "userId";
    public static final String USERTYPE = "userType";

    // ===== Communication Params =====
    public static final String SID = "SID";
    /**
     * "SID" is all capitals, while the rest of this group is camelCase, so a lookup with any other
     * casing misses.
     */
    public static final String MSG = "msg";
    public static final String PID = "pid";
    public static final String PTCODE = "ptCode";
    public static final String AFID = "afid";
    public static final String EXT = "ext";
    public static final String CHANNELID = "channelId";
    public static final String GAMECODE = "gameCode";
    /**
     * Unlike its group, this value is snake_case, like the binding keys below.
     */
    public static final String VK_NAME = "vk_name";
    public static final String SIGN = "sign";
    public static final String RESULT = "result";

    // ===== Device Info =====
    public static final String DEV = "device";
    public static final String GID = "gid";
    public static final String OTHER_CODE = "otherCode";
    public static final String TCA_ACTION_ID = "tcaActionId";

    // ===== Related Info =====
    public static final String IS_ACCOUNT_BIND = "is_third_bind";
    public static final String LINE_NAME = "line_name";
    public static final String NAVER_NAME = "naver_name";
    public static final String TW_NAME = "tw_name";
    public static final String FB_NAME = "fb_name";
    public static final String GP_NAME = "gp_name";
    public static final String UPGRADE_NAME = "upgrade_name";
    public static final String IS_LINE_BIND = "is_line_bind";
    public static final String IS_NAVER_BIND = "is_naver_bind";
    public static final String IS_TW_BIND = "is_tw_bind";
    public static final String IS_FB_BIND = "is_fb_bind";
    public static final String IS_GP_BIND = "is_gp_bind";
    public static final String IS_UPGRADE = "is_upgrade";
    public static final String IS_PGS_BIND = "is_pgs_bind";
    public static final String IS_VK_BIND = "is_vk_bind";
    public static final String IS_PHONE_BIND = "is_phone_bind";
    public static final String IS_EMAIL_BIND = "is_email_bind";
    /**
     * Same value as PurchaseParamsKey.REMARK, so both constants address one field.
     */
    public static final String REMARK = "remark";

    // ===== Login Account =====
    public static final String LOGIN_ACCOUNT = "loginAccount";

    // ===== Facebook Relevant Info =====
    public static final String FB_TOKEN = "accessToken";
    /**
     * Both Facebook values carry no "fb" prefix except "fbid"; the token key above is the plain
     * "accessToken".
     */
    public static final String FB_ID = "fbid";
    public static final String FB_PICTURE = "picture";

    // ===== Facebook FriendsInfo Params =====
    public static final String FB_FRIENDSID = "friendsId";
    public static final String FB_FRIENDS_INFO = "friendsInfo";

    // ===== Login =====
    public static final String CACHE_LOGIN_TYPES = "cachedLoginTypes";
    /**
     * camelCase like the other login keys.
     */
    public static final String DEEPLINK_ID = "deepLinkId";
    public static final String AREA = "area";
    public static final String TIMESTAMP = "timeStamp";

    // ===== Login Process Control =====
    public static final String IS_LOGOUT = "isLogout";
    public static final String FROM_PRE_REGISTER = "fromPreRegister";
    public static final String IS_UID_CHANGED = "isUidChanged";

    // ===== Purchase Params =====
    public static final String CO_ORDER_ID = "coOrderId";
    /**
     * "cpOrderId", "cpProductId" and "productId" (below) equal the matching keys in
     * PurchaseParamsKey, so a field can be read under either class's constant.
     */
    public static final String CP_ORDER_ID = "cpOrderId";
    public static final String CP_PRODUCTID = "cpProductId";
    public static final String SDK_ORDER_ID = "sdkOrderId";
    public static final String SDK_TRANS_ID = "sdkTransId";
    public static final String PRODUCTID = "productId";
    /**
     * Sits with the purchase keys, as does FCM_TOKEN below.
     */
    public static final String PURCHASE_STEP = "purchaseStep";
    public static final String FCM_TOKEN = "fcmToken";

    // ===== Share Params =====
    public static final String POSTID = "postId";
    public static final String POPUP_SOURCE = "popupSource";
    public static final String CHANNEL_SOURCE = "channelSource";
    public static final String PACKAGENAME = "packageName";

    // ===== Register Params =====
    public static final String REGISTER_TIME = "registerTime";

    // ===== Error Params =====
    public static final String ERROR_CODE = "errorCode";
    /**
     * Separate from MSG ("msg"); error text and general message are stored under different keys.
     */
    public static final String ERROR_MSG = "errorMsg";

    // ===== Account Ban Params =====
    public static final String ACCOUNT_BAN = "accountBan";
    /**
     * Like the other ban keys, camelCase.
     */
    public static final String ACTIVITY_ID = "activityId";
    public static final String BAN_START_DATE = "banStartDate";
    public static final String BAN_REASON = "banReason";
}
